/*
 * Lays the photo files named in the "paths" string-list extra side by side as square thumbnails.
 * Each is a third of the screen width, and the back button just closes the screen.
 */
package com.belvebex.jsb.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;

import java.util.ArrayList;

/**
 * Shows the photos of the "paths" extra for a post.
 */
public class PostMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_message);
		findViewById(R.id.post_message_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout photos = (LinearLayout) findViewById(R.id.post_message_photos);
		ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
		// A third of the screen width, so three thumbnails fill a row. When MyApplication.W is not
		// yet set (0), 240 px is used.
		int size = MyApplication.W > 0 ? MyApplication.W / 3 : 240;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of each side, a sixteenth of the pixels, e.g. a 4000x3000 photo
		// becomes 1000x750 before it is cropped into the square.
		options.inSampleSize = 4;
		// A missing extra leaves the row empty instead of failing.
		for (int i = 0; paths != null && i < paths.size(); i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// decodeFile returns null for a file it cannot read, which leaves that square blank.
			image.setImageBitmap(BitmapFactory.decodeFile(paths.get(i), options));
			photos.addView(image, new LinearLayout.LayoutParams(size, size));
		}
	}
}
