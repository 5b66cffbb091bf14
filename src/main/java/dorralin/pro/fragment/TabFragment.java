/*
 * Builds a tabbed screen: a row of tab buttons above a ViewPager of ListingFragment pages, with a
 * sliding indicator bar under the selected tab. initViews finds the views, tints the indicator
 * from a saved palette index and requests cached JSON page data. Once that request succeeds or
 * fails, loadTabs creates one button and one page per row of tabs. The tab bar and indicator are
 * moved between the landscape and portrait containers, and the indicator's width and left margin
 * are computed from the tab bar width, pageCount and currentPage.
 */
package dorralin.pro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import dorralin.pro.R;
import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.adapter.FragmentListPagerAdapter;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Strings;

public class TabFragment extends BaseFragment {
    private static final String tag = Strings.decode("");

    /**
     * Each row gives a button label at index 0 and a value passed in that page's arguments at
     * index 1, and the row count fixes how many tabs and pages exist.
     */
    private static String[][] tabs = new String[][]{
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
    };

    private LinearLayout tabBar;
    private LinearLayout indicator;
    private ViewPager viewPager;
    private LinearLayout landscapeContainer;
    private LinearLayout portraitContainer;
    private int currentPage;
    /**
     * Stays 0 until loadTabs has run, which updateIndicatorOffset checks before dividing by it.
     */
    private int pageCount;

    private SharedPreferences prefs;
    private int selectedIndex;
    private JSONArray pageData;

    /**
     * Splits the tab bar width evenly across the rows of tabs, so a 1080 px bar with four rows
     * gives a 270 px indicator, and integer division drops any remainder.
     */
    private void updateIndicatorWidth(){
        ViewGroup.LayoutParams indicatorParams = indicator.getLayoutParams();
        indicatorParams.width = tabBar.getWidth() / tabs.length;
        indicator.setLayoutParams(indicatorParams);
    }

    /**
     * With a 1080 px bar, pageCount 4 and currentPage 2, the width becomes 270 and the left margin
     * 540. The indicator is shown only once it has been positioned.
     */
    private void updateIndicatorOffset() {
        if(pageCount == 0) return;
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        indicatorParams.width = tabBar.getWidth() / pageCount;
        indicatorParams.leftMargin = currentPage * (tabBar.getWidth() / pageCount);
        indicator.setLayoutParams(indicatorParams);
        if(indicator.getVisibility() == View.GONE){
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Buttons before the clicked one are reset to the 13 dip normal style, and the clicked one is
     * bolded before the pager moves to it. The loop returns at the match, so later buttons are not
     * touched here, and onPageSelected restyles every button when the pager changes page.
     */
    private void onTabClicked(View clicked) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            Button btn = tabBar.getChildAt(i).findViewById(R.id.tabBtn);
            if(btn == clicked) {
              btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
              btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
              btn.setTextColor(Color.BLACK);
              viewPager.setCurrentItem(i);
              return;
            } else {
              btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
              btn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
              btn.setTextColor(Color.parseColor(Strings.decode("")));
            }
        }
    }

    @Override
    public void initViews(final View view) {
      landscapeContainer = view.findViewById(R.id.landscapeContainer);
      portraitContainer = view.findViewById(R.id.portraitContainer);
      viewPager = view.findViewById(R.id.viewPager);
      tabBar = view.findViewById(R.id.tabBar);

      /**
       * Retrieve the selected palette index
       */

      prefs = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
      // Picks the row of ColorTable.palettes whose entry at column 1 colours the indicator, and
      // falls back to row 0 when nothing is stored.
      selectedIndex = prefs.getInt(Strings.decode(""), 0);

      // pad the title bar by the status bar height

      View statusBar = view.findViewById(R.id.layout_title_bar_view_1);
      // Pads the title bar by the status bar height so its content sits below the status bar.
      statusBar.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(getContext()), 0, 0);

      // set indicator

      indicator = view.findViewById(R.id.indicator);
      // Posted so the measurement runs after layout, since getWidth returns 0 before the bar is
      // laid out.
      tabBar.post(()->{
          updateIndicatorWidth();
      });

      View indicatorView = indicator.findViewById(R.id.indicatorView);
      GradientDrawable shape = new GradientDrawable();
      shape.setCornerRadius(DensityUtils.dpToPx(getContext(), 3.0f));
      shape.setColor((Integer) ColorTable.palettes[selectedIndex][1]);
      indicatorView.setBackground(shape);

      // set bottom bar

      LinearLayout bottomBar = view.findViewById(R.id.bottomBar);
      GradientDrawable bgShape = new GradientDrawable();
      // Half the layout height as corner radius rounds the ends into semicircles, for example a 48
      // px bar gets a radius of 24.
      bgShape.setCornerRadius(bottomBar.getLayoutParams().height / 2);
      bgShape.setColor(Color.parseColor(Strings.decode("")));
      bottomBar.setBackground(bgShape);

      // Both outcomes call loadTabs, and on error pageData is an empty array, so every page gets
      // the fallback argument. The callback may arrive after the orientation call below.
      WebCodeManager.getInstance(getContext()).requestCached(Strings.decode(""),true, new ArrayCallback() {
          @Override
          public void onError(String error) {
              pageData = new JSONArray();
              loadTabs();
          }

          @Override
          public void onSuccess(JSONArray data) {
              pageData = data;
              loadTabs();
          }
      });
      // Calls the configuration handler directly to place the tab bar and indicator for the
      // starting orientation.
      onConfigurationChanged(getActivity().getResources().getConfiguration());
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);

        ((ViewGroup) tabBar.getParent()).removeView(tabBar);
        ((ViewGroup) indicator.getParent()).removeView(indicator);

        // Both views were detached just above because addView throws when a view still has a
        // parent. For an orientation that is neither landscape nor portrait, they stay detached.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeContainer.setVisibility(View.VISIBLE);
            portraitContainer.setVisibility(View.GONE);
            landscapeContainer.addView(tabBar);
            landscapeContainer.addView(indicator);
        } else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeContainer.setVisibility(View.GONE);
            portraitContainer.setVisibility(View.VISIBLE);
            portraitContainer.addView(tabBar);
            portraitContainer.addView(indicator);
        }

        // Posted so the offset is recomputed from the tab bar width in its new container after
        // layout.
        tabBar.post(() -> {
            updateIndicatorOffset();
        });
    }

    public void loadTabs() {
      List<Fragment> fragments = new ArrayList<>();
      for(int i = 0; i < tabs.length; i++){
        View tabView = getLayoutInflater().inflate(R.layout.pager_tab_item, tabBar, false );
        Button btn = tabView.findViewById(R.id.tabBtn);
        btn.setText(tabs[i][0]);
        btn.setTextColor(Color.parseColor(Strings.decode("")));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        btn.setOnClickListener(view -> onTabClicked(view));
        tabBar.addView(tabView);

        // The first tab starts in the selected style, matching the pager's initial page 0.
        if(i == 0) {
          btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
          btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
          btn.setTextColor(Color.BLACK);
        }

        Fragment page = new ListingFragment();
        Bundle bd = new Bundle();
        bd.putString(Strings.decode(""), tabs[i][1]);

        try {
          // The key and value depend on whether pageData has an element at i. With two elements
          // and four tabs, pages 0 and 1 get their JSON object as a string and pages 2 and 3 get
          // the fallback. A JSONException is printed, and the page keeps only its first argument.
          bd.putString(pageData.length()  > i ? Strings.decode("") : Strings.decode(""),
                  pageData.length()     > i ? pageData.getJSONObject(i).toString() : Strings.decode(""));
        } catch (JSONException e){
          e.printStackTrace();
        }
        page.setArguments(bd);
        fragments.add(page);
      }

      FragmentManager fragmentManager = getChildFragmentManager();
      FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fragmentManager, fragments);
      viewPager.setAdapter(adapter);
      // Set after the adapter so the indicator arithmetic has a non-zero divisor.
      pageCount = fragments.size();

      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
          // Dragging forward from page 1 with a 270 px slot reports position 1 and offset 0.25,
          // giving 0.25·270 + 270 = 337. Dragging back to page 0 reports position 0 and offset
          // 0.75, so currentPage > position gives −0.25·270 + 270 = 202.
          indicatorParams.leftMargin = (int)(((double)(currentPage > position ? - (1.0f - positionOffset) : positionOffset)) * 
						(tabBar.getWidth() * 1.0 / pageCount)
					+ currentPage * (tabBar.getWidth() / pageCount) );
          indicator.setLayoutParams(indicatorParams);
        }
        @Override
        public void onPageSelected(int position) {
          for(int i = 0; i < tabBar.getChildCount(); i++){
            Button btn = tabBar.getChildAt(i).findViewById(R.id.tabBtn);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (i == position) ? 16f : 13f);
            btn.setTypeface(Typeface.defaultFromStyle((i == position) ? Typeface.BOLD : Typeface.NORMAL));
            btn.setTextColor((i == position) ? Color.BLACK : Color.parseColor(Strings.decode("")));
            // Records the selected page that onPageScrolled and updateIndicatorOffset measure
            // from.
            currentPage = position;
          }

        }
      });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once the view exists and has loaded, becoming visible re-places the tab bar and
        // indicator for the orientation in effect at that moment.
        if(isVisibleToUser && isViewCreated && hasLoadOnce) {
            onConfigurationChanged(getActivity().getResources().getConfiguration());
        }
    }
}
