/*
 * Builds and shows a promo dialog with no title bar for one app: its picture, title, category and
 * description. The cancel button only closes the dialog, while the download action calls the app's
 * onClick and then closes it. It must run on the UI thread, which AdManager arranges.
 */
package ads.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wait.what.volume.booster.R;

public class AppDialog {

	public static void show(Activity activity, final AppInfo app, Bitmap image) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.app_of_the_day);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// The image is made square at a third of the screen height, so a screen 1920 px tall gives
		// 640 by 640.
		int desiredImageSize = metrics.heightPixels/3;

		ImageView imageView = (ImageView) dialog.findViewById(R.id.appImageView);
		imageView.setImageBitmap(image);
		imageView.getLayoutParams().height = desiredImageSize;
		imageView.getLayoutParams().width = desiredImageSize;

		TextView titleTextView = (TextView) dialog.findViewById(R.id.appTextView);
		titleTextView.setText(app.getTitle());

		TextView categoriesTextView = (TextView) dialog.findViewById(R.id.categoryTextView);
		categoriesTextView.setText(app.getCategory());

		TextView descriptionTextView = (TextView) dialog.findViewById(R.id.descriptionTextView);
		descriptionTextView.setText(app.getDescription());

		Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { dialog.dismiss(); }

		});

		// The download button, the picture and the title all share this listener, so tapping any
		// of them does the same thing.
		View.OnClickListener downloadListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.onClick();
				dialog.dismiss();
			}

		};

		Button appButton = (Button) dialog.findViewById(R.id.downloadBtn);
		appButton.setOnClickListener(downloadListener);

		imageView.setOnClickListener(downloadListener);
		titleTextView.setOnClickListener(downloadListener);

		dialog.show();
		// onShown runs only after the dialog has been shown.
		app.onShown();

	}

}
