package dorralin.pro.data;

import android.app.Application;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChapterDaoTest {

    // SearchActivity.refreshHistory -> ChapterDao.count(): the database opens (DatabaseHelper), but the DAO's
    // given SQL is a hidden string (""), so search history stops at its first query
    @Test(expected = SQLiteException.class)
    public void refreshHistoryStopsAtTheHiddenSql() {
        new ChapterDao(RuntimeEnvironment.getApplication()).count();
    }
}
