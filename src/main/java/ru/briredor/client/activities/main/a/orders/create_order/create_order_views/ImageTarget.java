/*
 * Glide target that turns a finished image load into the background of the given RelativeLayout
 * and then blurs that layout. On success the loaded drawable is used; on failure the error
 * drawable is used; load start and clear do nothing, so the layout keeps its previous background
 * until one of those two arrives.
 */
package ru.briredor.client.activities.main.a.orders.create_order.create_order_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.wasabeef.blurry.Blurry;

import ru.briredor.client.R;
import ru.ixtalia.uitools.toast.ToastHelper;

public class ImageTarget extends SimpleTarget<GlideDrawable> {
    private Context context;
    private RelativeLayout relativeLayout;

    public ImageTarget(RelativeLayout relativeLayout, Context context) {
        this.relativeLayout = relativeLayout;
        this.context = context;
    }

    @Override
    public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        setImageBackground(resource);
    }

    @Override
    public void onLoadStarted(Drawable placeHolder) {

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        setImageBackground(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    /**
     * The background is set first, wrapped in CreateOrderBackground, so that the blur applied onto
     * the layout right after works on the new image.
     */
    private void setImageBackground(final Drawable content) {

        relativeLayout.setBackgroundDrawable(new CreateOrderBackground(content));
        try {
            Blurry.with(context)
                    .radius(10)
                    .sampling(8)
                    .color(context.getResources().getColor(R.color.mbc_blur))
                    .onto(relativeLayout);
        } catch (NullPointerException e) {
            // A NullPointerException from the blur step is turned into a toast asking the user to
            // reload the screen; the unblurred background set above stays in place.
            ToastHelper.show(context, "Произошла ошибка, пожалуйста перезагрузите экран.");

        }
    }

}
