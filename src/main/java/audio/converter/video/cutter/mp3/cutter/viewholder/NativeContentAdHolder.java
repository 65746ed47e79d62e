/*
 * Binds a native content ad into a RecyclerView row. The constructor finds the headline, body and
 * image views once and registers them with the NativeContentAdView. onBind reads each registered
 * view back from the ad view, fills it from the ad's headline, body and first image, and then
 * hands the ad object to the ad view.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.data.AdItem;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * The {@link RecyclerView.ViewHolder} for native content ads.
 */
public class NativeContentAdHolder extends RecyclerView.ViewHolder {

    private TextView headlineView;
    private TextView bodyView;
    private ImageView imageView;
    private NativeContentAdView nativeAdView;


    public NativeContentAdHolder(View itemView) {
        super(itemView);
        headlineView = (TextView) itemView.findViewById(R.id.textTitle);
        bodyView = (TextView) itemView.findViewById(R.id.textContent);
        imageView = (ImageView) itemView.findViewById(R.id.itemImage);
        nativeAdView = (NativeContentAdView) itemView.findViewById(R.id.nativeContentAdView);

        // Registering the asset views tells the ad view which child shows each asset. onBind reads
        // them back through the matching getters, so these calls must run before any bind.
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setImageView(imageView);
    }

    public void onBind(ListItem item) {
        // The item must be an AdItem whose native ad data is a NativeContentAd; any other item
        // throws ClassCastException here.
        NativeContentAd nativeAd = (NativeContentAd) ((AdItem) item).getNativeAdData();
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());

        List<NativeAd.Image> images = nativeAd.getImages();
        // With no images the image is cleared, so a recycled holder shows no other ad's image.
        if (images != null && images.size() > 0) {
            ((ImageView) nativeAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) nativeAdView.getImageView()).setImageDrawable(null);
        }

        // This comes after the assets are filled, so the ad is attached to a view that already
        // shows its content. The SDK can then count clicks and impressions on the registered views
        // for this ad.
        nativeAdView.setNativeAd(nativeAd);
    }
}
