/*
 * Shows card rows with a cover image, title and subtitle, taken from five parallel string lists
 * indexed by position. Binding stores each row's position in the row view's tag, and a click reads
 * it back to open PresentationActivity with that row's url, title, cover and id as extras. Images
 * load through the shared ImageLoader singleton, which the constructor initializes.
 */
package dorralin.pro.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dorralin.pro.Activity.PresentationActivity;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.ImageUtils;

public class ImageCardAdapter extends RecyclerView.Adapter<ImageCardAdapter.CardViewHolder> {
    /**
     * The data lists are installed first; the ImageLoader singleton is then initialized with this
     * app's configuration before any bind can use it.
     */
    public ImageCardAdapter(Context context, List<String> titles, List<String> urls, List<String> covers, List<String> subtitles, List<String> ids) {
        this.context = context;
        this.setData(titles, urls, covers, subtitles, ids);
        ImageLoaderConfiguration config = ImageUtils.createConfiguration(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void onItemClick(View view) {
        // The tag set in onBindViewHolder holds the row position; all four extras are read from
        // the lists at that same index.
        Integer position = (Integer)view.getTag();
        Intent intent = new Intent(view.getContext(), PresentationActivity.class);
        intent.putExtra(Strings.decode(""), this.urls.get(position.intValue()));
        intent.putExtra(Strings.decode(""), this.titles.get(position.intValue()));
        intent.putExtra(Strings.decode(""), this.covers.get(position.intValue()));
        intent.putExtra(Strings.decode(""), this.ids.get(position.intValue()));
        view.getContext().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // The count comes from urls alone, so titles, covers, subtitles and ids must be at least
        // as long or binding and clicks fail with an index error.
        return this.urls.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // The cover loads with vertical alignment and the option value 5 from ImageUtils.
        imageLoader.displayImage(this.covers.get(position), holder.imageView, ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));
        holder.titleView.setText(this.titles.get(position));
        // Long titles are cut with an ellipsis at the end instead of wrapping past the card.
        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        holder.subtitleView.setText(this.subtitles.get(position));
        // Rebound on every bind, so a recycled view always carries its current position for the
        // click handler.
        holder.itemView.setTag(Integer.valueOf(position));
        holder.itemView.setOnClickListener(view -> onItemClick(view));
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_cards, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Replaces all five lists without notifying the RecyclerView, so callers must trigger a
     * refresh themselves.
     */
    public void setData(List<String> titles, List<String> urls, List<String> covers, List<String> subtitles, List<String> ids) {
        this.titles = titles;
        this.urls = urls;
        this.covers = covers;
        this.subtitles = subtitles;
        this.ids = ids;
    }

    class CardViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public TextView subtitleView;
        public ImageView imageView;
        public TextView titleView;
        /**
         * Kept in its own field as the click target that carries the position tag.
         */
        public View itemView;

        public  CardViewHolder(View view) {
            super(view);
            itemView = view;
            imageView = view.findViewById(R.id.card_image_view);
            titleView = view.findViewById(R.id.card_title_text);
            subtitleView = view.findViewById(R.id.card_subtitle_text);
        }
    }

    private List<String> subtitles;
    private List<String> titles;
    private List<String> ids;
    private List<String> covers;
    private Context context;
    private List<String> urls;
    private ImageLoader imageLoader;
}
