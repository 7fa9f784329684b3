package ralvolia.fsnews.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.SquareImageView;

//This class is responsible for the rendering of each view in the grid.
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private String categoria;

    //Takes the context used to create the image views and the gallery category to show.
    public ImageAdapter(Context c, String categoria) {
        mContext = c;
        this.categoria = categoria;
    }

    //Returns the number of images in the category.
    @Override
    public int getCount() {
        // Both the count and each drawable come from the list stored under categoria, so that
        // entry has to be present before the grid asks for it.
        return ModelsSingleton.getInstance().imagesGalleryGrid.get(categoria).size();
    }

    //No item objects are exposed; always returns null.
    @Override
    public Object getItem(int position) {
        return null;
    }

    //Item ids are not used; always returns 0.
    @Override
    public long getItemId(int position) {
        return 0;
    }

    //Creates or reuses the view for each item referenced by the Adapter, and returns it.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new SquareImageView(mContext);
            // Only new views get layout params and center-crop scaling. Recycled ones keep them
            // and just swap the drawable.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (SquareImageView) convertView;
        }

        imageView.setImageDrawable(ModelsSingleton.getInstance().imagesGalleryGrid.get(categoria).get(position));
        return imageView;
    }
}
