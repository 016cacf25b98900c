/*
 * Decodes a drawable resource on AsyncTask's background thread and applies the bitmap to the
 * constructor's view on the UI thread; run it with execute and the resource id.
 */
package com.dalsanor.inconveniente.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Decodes a drawable off the UI thread, then shows it as the ImageView's picture or as the
 * RelativeLayout's background.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

	private final View view;
	private final Context context;

	public BitmapWorkerTask(ImageView imageView, Context context) {
		this.view = imageView;
		this.context = context;
	}

	public BitmapWorkerTask(RelativeLayout layout, Context context) {
		this.view = layout;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Only the first parameter is read, as the resource id.
		return BitmapFactory.decodeResource(context.getResources(), params[0]);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed decode gives null and leaves the view as it was.
		if (bitmap == null)
			return;
		// The constructors accept only an ImageView or a RelativeLayout, so the other branch
		// always has the layout.
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}
}
