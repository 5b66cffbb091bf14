/*
 * Lists result items with a cover, a title and three detail lines, and opens PresentationActivity
 * for the tapped item. Each detail line passes through buildSpannable, which colors the text up to
 * and including a separator using a color from the palette row chosen in the constructor. Images
 * load through the shared ImageLoader singleton initialized in the constructor, and a click passes
 * the item's source, title, cover and id as extras.
 */
package dorralin.pro.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dorralin.pro.Activity.PresentationActivity;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.fragment.ResultFragment.Item;
import dorralin.pro.Utils.ImageUtils;

public class SpannableListAdapter extends RecyclerView.Adapter<SpannableListAdapter.ItemViewHolder> {

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView imageView;
        public TextView line1;
        public TextView line2;
        public TextView line3;
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            line3 = itemView.findViewById(R.id.line3);
        }
    }

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Held by reference, so changes to this list show only after the adapter is notified.
     */
    private ArrayList<Item> items;

    /**
     * Row index into ColorTable.palettes; the highlight color is entry 1 of that row.
     */
    private int colorIndex;

    public SpannableListAdapter(Context context, ArrayList<Item> list, int colorIndex) {
        this.context = context;
        this.items = list;
        this.colorIndex = colorIndex;
        ImageLoaderConfiguration config = ImageUtils.createConfiguration(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void onItemClick(Item item, View view) {
        // Uses the context given to the constructor, not the clicked view's context, to start the
        // activity.
        Intent intent = new Intent(context, PresentationActivity.class);
        intent.putExtra(Strings.decode(""), item.getSource());
        intent.putExtra(Strings.decode(""), item.getTitle());
        intent.putExtra(Strings.decode(""), item.getCover());
        intent.putExtra(Strings.decode(""), item.getId());
        context.startActivity(intent);
    }

    /**
     * Colors from index 0 through the first separator: with the separator at index 4, pos is 5 and
     * characters 0 to 4 are colored. Without a separator, indexOf gives -1, pos is 0 and the span
     * is empty, so the text stays uncolored.
     */
    public SpannableString buildSpannable(String str) {
        SpannableString spannableString = new SpannableString(str);
        int pos = str.indexOf(Strings.decode("")) + 1;
        // The palette entry is stored as an Object and unboxed from Integer; any other type would
        // throw a ClassCastException.
        spannableString.setSpan(new ForegroundColorSpan(((Integer) ColorTable.palettes[colorIndex][1]).intValue()), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        Item item = items.get(position);
        imageLoader.displayImage(item.getCover(), itemViewHolder.imageView, ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));
        itemViewHolder.titleView.setText(item.getTitle());
        // Summary, date and link each get the same highlight, so each is expected to start with a
        // label ending in the separator.
        itemViewHolder.line1.setText(buildSpannable(item.getSummary()));
        itemViewHolder.line2.setText(buildSpannable(item.getDate()));
        itemViewHolder.line3.setText(buildSpannable(item.getLink()));
        // The listener captures the item itself, so the click opens the item bound at that moment
        // rather than looking up a position later.
        itemViewHolder.itemView.setOnClickListener(v -> onItemClick(item, v));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_item_basic, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Rows map one to one onto the item list, with no header or footer offset.
        return this.items.size();
    }
}
