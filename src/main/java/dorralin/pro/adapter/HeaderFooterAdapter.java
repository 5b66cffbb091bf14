package dorralin.pro.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HeaderFooterAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public RecyclerView.Adapter adapter;
    ArrayList<View> footers;
    ArrayList<View> headers;

    public  HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        this.headers = new ArrayList();
        this.footers = new ArrayList();
    }

    private RecyclerView.ViewHolder wrapView(View view) {
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view){};
        return viewHolder;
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int headerCount = getHeaderCount();
        if (i < headerCount) {
            return wrapView((View) this.headers.get(i));
        }
        i -= headerCount;
        int itemCount = 0;
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            itemCount = adapter.getItemCount();
            if (i < itemCount) {
                adapter = this.adapter;
                return adapter.onCreateViewHolder(viewGroup, adapter.getItemViewType(i));
            }
        }
        return wrapView((View) this.footers.get(i - itemCount));
    }
}
