/*
 * RecyclerView that wraps any adapter it is given in a HeaderFooterAdapter, kept in wrapAdapter,
 * so header and footer views surround the inner items. The add and remove methods do nothing
 * before setAdapter. The counts, the position checks and refreshAdapter dereference wrapAdapter
 * and throw before then.
 */
package dorralin.pro.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import dorralin.pro.adapter.HeaderFooterAdapter;

public class WrapRecyclerView extends RecyclerView {

    public HeaderFooterAdapter wrapAdapter;

    public WrapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        if (wrapAdapter != null) {
            wrapAdapter.addHeader(header);
        }
    }

    public void addFooterView(View footer) {
        if (wrapAdapter != null) {
            wrapAdapter.addFooter(footer);
        }
    }


    /**
     * Example: 2 headers and 5 items put headers at 0-1, items at 2-6 and footers from 7.
     */
    public boolean isFooterPosition(int position) {
        return position >= wrapAdapter.getHeaderCount() + wrapAdapter.adapter.getItemCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < wrapAdapter.getHeaderCount();
    }

    public void refreshAdapter() {
        wrapAdapter.notifyDataSetChanged();
        wrapAdapter.adapter.notifyDataSetChanged();
    }

    /**
     * Only removeHeader is called, so no footer removal is requested.
     */
    public void removeExtraView(View view) {
        if (wrapAdapter != null) {
            wrapAdapter.removeHeader(view);
        }
    }

    public int getFooterCount() {
        return wrapAdapter.getFooterCount();
    }

    public int getHeaderCount() {
        return wrapAdapter.getHeaderCount();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(wrapAdapter = new HeaderFooterAdapter(adapter));
    }
}
