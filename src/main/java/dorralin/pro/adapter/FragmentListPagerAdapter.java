/*
 * Serves a fixed list of fragments to a ViewPager: the page count is the list size and each
 * position returns the fragment stored at that index.
 */
package dorralin.pro.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public  FragmentListPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index the list directly, so the list must not shrink while the pager is
        // attached.
        return mFragments.get(position);
    }
}
