/*
 * Base fragment that inflates its layout once and runs a one-time lazy load. onCreateView and
 * setUserVisibleHint each call lazyLoadDataIfPrepared. It calls onFirstVisible only after the view
 * exists and the fragment is visible, so either of those two events may come first.
 */
package dorralin.pro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so later calls return the same inflated view, and initViews
     * never runs twice on it.
     */
    protected View rootView;
    public boolean isViewCreated = false;
    public boolean currentVisibleState = false;
    /**
     * Set once after onFirstVisible runs and never cleared, so the lazy load fires at most once
     * per instance.
     */
    public boolean hasLoadOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips the inflation, initViews and the lazy-load check below.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(getLayoutId(), container, false);

        initViews(rootView);

        // Set resource mark
        isViewCreated = true;

        // Handled for the first time
        lazyLoadDataIfPrepared();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each false hint clears the visible flag, so a later true hint can still trigger the
        // first load if the view was not yet created.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            currentVisibleState = true;
            lazyLoadDataIfPrepared();
        } else {
            currentVisibleState = false;
        }
    }

    private void lazyLoadDataIfPrepared() {
        // All three conditions must hold. For example, a true hint before inflation does nothing
        // here, and the later onCreateView call fires onFirstVisible.
        if (isViewCreated && currentVisibleState && !hasLoadOnce) {
            onFirstVisible();
            hasLoadOnce = true;
        }
    }

    //初始化view控件
    protected abstract void initViews(View rootView);
    //第一次可见的时候，手动执行懒加载
    protected abstract void onFirstVisible();
    //返回Fragment布局
    protected abstract int getLayoutId();
}
