/*
 * Shows one photo page. newInstance stores the asset path, title, caption and caption visibility
 * in the arguments bundle, and onCreateView reads them back, fills the layout and asks ImageLoader
 * for the photo. A cached drawable is shown at once; otherwise ImageLoadCallback sets it later.
 * setCaptionsVisible records each change in the arguments, so a page whose view is rebuilt comes
 * back in the same state.
 */
package com.evnelia.flash.offline;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo with its title and caption. Everything it shows is kept in
 * its arguments, so the pager can rebuild it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The loader is a plain field, not an argument, so a fragment the system recreates from
        // its arguments has none; onCreateView then takes the shared instance.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        // A long press opens the screen's context menu (wallpaper, share).
        getActivity().registerForContextMenu(photo);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        // The tag names the asset this view waits for; ImageLoadCallback sets its drawable only
        // while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // A cache hit clears the tag just as ImageLoadCallback does after setting an image, so
            // no earlier callback still pending for this view can replace it.
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without the view, setCaptionsVisible only updates the arguments.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. The choice is kept
     * for a page that is not shown yet.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Requires arguments, which newInstance always sets.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
        // The final visibility is applied whether or not a fade runs.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
