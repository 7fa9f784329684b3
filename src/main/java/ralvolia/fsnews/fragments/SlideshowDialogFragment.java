/*
 * Shows a gallery's images full screen in a ViewPager, one page per image, starting at a given
 * index, with a semi-transparent caption holding the current image's title and description. The
 * gallery sits in a static field, so each newInstance call replaces it for every instance, while
 * the start index belongs to each instance. The inner adapter builds pages on demand and loads
 * each image with Glide from the configured base URL plus the image's href, and the page-change
 * listener keeps the caption in step with the page.
 */
package ralvolia.fsnews.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;

public class SlideshowDialogFragment extends AbsFragment {

    private static final String TAG = SlideshowDialogFragment.class.getSimpleName();

    private View rootView;
    private ViewPager viewPager;
    private ImageView imgFullScreen;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TextView lblTitle, lblDate, titoloDidascalia, descrDidascalia;
    private LinearLayout loDidascalia;

    private int position;

    /**
     * Shared by every instance; getCount and displayMetaInfo read it live, so a later newInstance
     * changes what an open slideshow reads.
     */
    private static GalleryBean imageGallery;

    private ArrayList<String> urlsImg = new ArrayList<>();

    /**
     * position must be a valid index into gallery.getImages().
     */
    public static SlideshowDialogFragment newInstance(GalleryBean gallery, int position) {
        SlideshowDialogFragment f = new SlideshowDialogFragment();
        imageGallery = gallery;
        f.position = position;
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_full_image, container, false);
        // Set each time this view is created; nothing here clears it.
        ModelsSingleton.getInstance().checkProvenienzaFullScreen = true;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        imgFullScreen = (ImageView) rootView.findViewById(R.id.imgFullScreen);
        loDidascalia = (LinearLayout) rootView.findViewById(R.id.loDidascalia);
        titoloDidascalia = (TextView) rootView.findViewById(R.id.txtTitolo);
        descrDidascalia = (TextView) rootView.findViewById(R.id.txtDescrizione);
        loDidascalia.setAlpha(0.7f);

        urlsImg.add(ModelsSingleton.getInstance().getConfig().getBase_url() + imageGallery.getImages().get(position).getHref());

        Log.e(TAG, "position: " + position);
        Log.e(TAG, "urlsImg size: " + urlsImg.size());

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);

        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // The caption is filled directly here rather than waiting for a page-selected event.
        setCurrentItem(position);

        return rootView;
    }

    private void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
        displayMetaInfo(position);
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * position must be a valid index into the static gallery's images.
     */
    private void displayMetaInfo(int position) {
        titoloDidascalia.setText(imageGallery.getImages().get(position).getTitolo());
        descrDidascalia.setText(imageGallery.getImages().get(position).getDidascalia());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Looked up from the host activity for every page, so pages can only be built while
            // the fragment is attached.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);

            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);

            // A half-size thumbnail shows first, then the full image cross-fades in;
            // DiskCacheStrategy.ALL caches both the source and the resized result.
            Glide.with(getActivity()).load(ModelsSingleton.getInstance().getConfig().getBase_url() + imageGallery.getImages().get(position).getHref())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewPreview);

            // The page view itself is the key returned to ViewPager, compared by identity in
            // isViewFromObject and removed in destroyItem.
            container.addView(view);




            return view;
        }

        @Override
        public int getCount() {
            return imageGallery.getImages().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == ((View) obj);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }




}
