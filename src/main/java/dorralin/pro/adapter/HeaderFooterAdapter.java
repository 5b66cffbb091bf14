/*
 * Wraps another RecyclerView adapter and surrounds its rows with header views above and footer
 * views below. Positions run headers first, then the inner adapter's items, then footers, and
 * every lookup subtracts the header count to reach the inner adapter. Adding or removing a view
 * triggers a full data-set refresh.
 */
package dorralin.pro.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HeaderFooterAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    /**
     * Inner adapter whose rows sit between headers and footers; null is tolerated when creating
     * and binding holders.
     */
    public RecyclerView.Adapter adapter;
    ArrayList<View> footers;
    ArrayList<View> headers;

    public  HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        this.headers = new ArrayList();
        this.footers = new ArrayList();
    }

    private RecyclerView.ViewHolder wrapView(View view) {
        // Anonymous subclass, because RecyclerView.ViewHolder is abstract; header and footer views
        // are shown as-is.
        return new RecyclerView.ViewHolder(view){};
    }

    public void addHeader(View view) {
        if (!this.headers.contains(view)) {
            this.headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void addFooter(View view) {
        if (!this.footers.contains(view)) {
            this.footers.add(view);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.adapter.getItemCount() + this.headers.size() + this.footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder receives the position and
        // holders are reused only for the same position.
        return position;
    }

    public int getFooterCount() {
        return this.footers.size();
    }

    public int getHeaderCount() {
        return this.headers.size();
    }

    public void removeHeader(View view) {
        if (this.headers.contains(view)) {
            this.headers.remove(view);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer views are already complete, so only positions inside the inner
        // adapter's range are bound.
        int headerCount = getHeaderCount();
        if (position >= headerCount) {
            position -= headerCount;
            androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.adapter;
            if (adapter != null && position < adapter.getItemCount()) {
                this.adapter.onBindViewHolder(viewHolder, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // With 2 headers, 5 items and 1 footer, position 1 is header 1, position 4 is inner item
        // 2, and position 7 becomes 5 after subtraction, which is not below 5, so it is footer 0.
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return wrapView(this.headers.get(position));
        }
        position -= headerCount;
        int itemCount = 0;
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            itemCount = adapter.getItemCount();
            if (position < itemCount) {
                // The inner adapter's own view type for that item is passed on, so its
                // onCreateViewHolder sees the type it expects.
                return adapter.onCreateViewHolder(viewGroup, adapter.getItemViewType(position));
            }
        }
        return wrapView(this.footers.get(position - itemCount));
    }
}
