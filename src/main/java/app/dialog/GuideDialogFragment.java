/*
 * Shows a full-screen, title-less dialog that walks through four swipeable guide pages in a
 * ViewPager. Each page is inflated from the same item layout and given its own text and an image
 * decoded from the app assets. Arrow and page taps move the pager, and the last page carries a
 * button that closes the dialog. The views are set up in a fixed order: onCreate stores the
 * activity, onCreateView finds the pager and the four indicator dots, and onViewCreated attaches
 * the page listener and adapter. Decoded bitmaps are cached in fields across page builds and
 * recycled when the view is destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.BaseDialogFragment;
import app.util.Logger;

import com.dratenex.browser.R;

import java.io.InputStream;

public class GuideDialogFragment extends BaseDialogFragment
{
	/**
	 * Captured in onCreate; the page builders use it to inflate layouts, open assets, read the
	 * screen size and convert dp values.
	 */
	private Activity activity;
	private FrameLayout rootView;
	private ViewPager viewPager;
	/**
	 * One indicator dot per page, recolored by pageChangeListener whenever the selected page
	 * changes.
	 */
	private View pointOne, pointTwo, pointThree, pointFour;
	/**
	 * Decoded guide images, one per page, so a rebuilt page can reuse its image without decoding
	 * again; onDestroyView recycles and clears them, so the next view decodes afresh.
	 */
	private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before content is added to the window, so this has to
		// run before the dialog's view is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Dropping the window background, decor background and decor padding lets the guide layout
		// reach the screen edges.
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.getWindow().getDecorView().setBackground(null);
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		// Match-parent size together with FILL gravity makes the dialog window cover the whole
		// screen.
		dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().getAttributes().gravity = Gravity.FILL;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (FrameLayout) inflater.inflate(R.layout.layout_guide_use, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pointOne = rootView.findViewById(R.id.guide_point_one);
		pointTwo = rootView.findViewById(R.id.guide_point_two);
		pointThree = rootView.findViewById(R.id.guide_point_three);
		pointFour = rootView.findViewById(R.id.guide_point_Four);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Each bitmap is recycled only when it exists and is not already recycled, then nulled so
		// the page builders decode it again the next time.
		if (null != bitmap1 && !bitmap1.isRecycled())
		{
			bitmap1.recycle();
			bitmap1 = null;
		}
		if (null != bitmap2 && !bitmap2.isRecycled())
		{
			bitmap2.recycle();
			bitmap2 = null;
		}
		if (null != bitmap3 && !bitmap3.isRecycled())
		{
			bitmap3.recycle();
			bitmap3 = null;
		}
		if (null != bitmap4 && !bitmap4.isRecycled())
		{
			bitmap4.recycle();
			bitmap4 = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// With four pages, a limit of four keeps every built page inside the retained range, so
		// the pager never has to destroy one; the adapter does not override destroyItem.
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * Builds the first page: the left arrow is hidden, and a tap anywhere on the page or on the
	 * right arrow scrolls to page 1.
	 */
	private View createPageOne()
	{
		FrameLayout pageOne = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
		final ImageView guideImage = (ImageView) pageOne.findViewById(R.id.guide_image);
		TextView guideText = (TextView) pageOne.findViewById(R.id.guide_text);
		ImageView guideArrowLeft = (ImageView) pageOne.findViewById(R.id.guide_arrow_left);
		ImageView guideArrowRight = (ImageView) pageOne.findViewById(R.id.guide_arrow_right);
		guideArrowLeft.setVisibility(View.GONE);
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				viewPager.setCurrentItem(1, true);
			}
		};
		// The page body and the right arrow share one listener because both lead to the same next
		// page.
		pageOne.setOnClickListener(listener);
		guideArrowRight.setOnClickListener(listener);
		guideText.setText(R.string.str_guide_use_one);
		// The asset is decoded only when no cached bitmap exists; a failed open or decode is
		// swallowed and leaves bitmap1 null, so no image is set below.
		if (null == bitmap1)
		{
			try
			{
				InputStream stream = activity.getAssets().open("guide_novice_1.jpg");
				bitmap1 = BitmapFactory.decodeStream(stream);
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			if (null != bitmap1 && !bitmap1.isRecycled())
			{
				int[] rect = Logger.getScreenSize(activity);
				int screenWidth = rect[0];
				int screenHeight = rect[1];
				int imageWidth, imageHeight;
				// The image width is the shorter screen side, so it stays the same in portrait and
				// landscape; on a 1080x1920 screen it is 1080.
				if (screenWidth < screenHeight)
				{
					imageWidth = screenWidth;
				}
				else
				{
					imageWidth = screenHeight;
				}
				float realWidth = bitmap1.getWidth();
				float realHeight = bitmap1.getHeight();
				float ratio = realWidth / realHeight;
				// The height keeps the bitmap's aspect ratio and is truncated to an int: a 720x960
				// bitmap has ratio 0.75, so a width of 1080 gives a height of 1440.
				imageHeight = (int) (imageWidth / ratio);
				// The params object is changed in place; the page is not attached yet, so the new
				// size applies when it is first laid out.
				ViewGroup.LayoutParams layoutParams = guideImage.getLayoutParams();
				layoutParams.width = imageWidth;
				layoutParams.height = imageHeight;
				guideImage.setImageBitmap(bitmap1);
			}
		}
		catch (Exception e)
		{
			Logger.error("设置引导页Bitmap时发生错误", e);
		}
		return pageOne;
	}

	/**
	 * Builds the second page: the left arrow goes back to page 0, and the page body or right arrow
	 * goes on to page 2.
	 */
	private View createPageTwo()
	{
		FrameLayout pageTwo = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
		final ImageView guideImage = (ImageView) pageTwo.findViewById(R.id.guide_image);
		TextView guideText = (TextView) pageTwo.findViewById(R.id.guide_text);
		ImageView guideArrowLeft = (ImageView) pageTwo.findViewById(R.id.guide_arrow_left);
		ImageView guideArrowRight = (ImageView) pageTwo.findViewById(R.id.guide_arrow_right);
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only the left arrow is told apart by identity; every other registered view moves
				// forward.
				if (view == guideArrowLeft)
				{
					viewPager.setCurrentItem(0, true);
				}
				else
				{
					viewPager.setCurrentItem(2, true);
				}
			}
		};
		guideArrowLeft.setOnClickListener(listener);
		pageTwo.setOnClickListener(listener);
		guideArrowRight.setOnClickListener(listener);
		guideText.setText(R.string.str_guide_use_two);
		// Decodes the second asset and, when the decode succeeds, sizes the image by the same
		// shorter-side and aspect-ratio rule as page one.
		if (null == bitmap2)
		{
			try
			{
				InputStream stream = activity.getAssets().open("guide_novice_2.jpg");
				bitmap2 = BitmapFactory.decodeStream(stream);
			}
			catch (Exception e)
			{
			}
			if (null != bitmap2 && !bitmap2.isRecycled())
			{
				int[] rect = Logger.getScreenSize(activity);
				int screenWidth = rect[0];
				int screenHeight = rect[1];
				int imageWidth, imageHeight;
				if (screenWidth < screenHeight)
				{
					imageWidth = screenWidth;
				}
				else
				{
					imageWidth = screenHeight;
				}
				float realWidth = bitmap2.getWidth();
				float realHeight = bitmap2.getHeight();
				float ratio = realWidth / realHeight;
				imageHeight = (int) (imageWidth / ratio);
				ViewGroup.LayoutParams layoutParams = guideImage.getLayoutParams();
				layoutParams.width = imageWidth;
				layoutParams.height = imageHeight;
				guideImage.setImageBitmap(bitmap2);
			}
		}
		return pageTwo;
	}

	/**
	 * Builds the third page: the left arrow goes back to page 1, and the page body or right arrow
	 * goes on to page 3.
	 */
	private View createPageThree()
	{
		FrameLayout pageThree = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
		final ImageView guideImage = (ImageView) pageThree.findViewById(R.id.guide_image);
		TextView guideText = (TextView) pageThree.findViewById(R.id.guide_text);
		ImageView guideArrowLeft = (ImageView) pageThree.findViewById(R.id.guide_arrow_left);
		ImageView guideArrowRight = (ImageView) pageThree.findViewById(R.id.guide_arrow_right);
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (view == guideArrowLeft)
				{
					viewPager.setCurrentItem(1, true);
				}
				else
				{
					viewPager.setCurrentItem(3, true);
				}
			}
		};
		pageThree.setOnClickListener(listener);
		guideArrowLeft.setOnClickListener(listener);
		guideArrowRight.setOnClickListener(listener);
		guideText.setText(R.string.str_guide_use_three);
		if (null == bitmap3)
		{
			try
			{
				InputStream stream = activity.getAssets().open("guide_novice_3.jpg");
				bitmap3 = BitmapFactory.decodeStream(stream);
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			if (null != bitmap3 && !bitmap3.isRecycled())
			{
				int[] rect = Logger.getScreenSize(activity);
				int screenWidth = rect[0];
				int screenHeight = rect[1];
				int imageWidth, imageHeight;
				if (screenWidth < screenHeight)
				{
					imageWidth = screenWidth;
				}
				else
				{
					imageWidth = screenHeight;
				}
				float realWidth = bitmap3.getWidth();
				float realHeight = bitmap3.getHeight();
				float ratio = realWidth / realHeight;
				imageHeight = (int) (imageWidth / ratio);
				ViewGroup.LayoutParams layoutParams = guideImage.getLayoutParams();
				layoutParams.width = imageWidth;
				layoutParams.height = imageHeight;
				guideImage.setImageBitmap(bitmap3);
			}
		}
		catch (Exception e)
		{
			Logger.error("设置引导页Bitmap时发生错误", e);
		}
		return pageThree;
	}

	/**
	 * Builds the last page: the right arrow is hidden and the finish view is shown, and the page
	 * body gets no click listener.
	 */
	private View createPageFour()
	{
		FrameLayout pageFour = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
		ImageView guideImage = (ImageView) pageFour.findViewById(R.id.guide_image);
		TextView guideText = (TextView) pageFour.findViewById(R.id.guide_text);
		ImageView guideArrowLeft = (ImageView) pageFour.findViewById(R.id.guide_arrow_left);
		ImageView guideArrowRight = (ImageView) pageFour.findViewById(R.id.guide_arrow_right);
		final TextView guideOver = (TextView) pageFour.findViewById(R.id.guide_over);
		guideOver.setVisibility(View.VISIBLE);
		guideArrowRight.setVisibility(View.GONE);
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The finish view closes the dialog with dismissAllowingStateLoss, which does not
				// throw if the host state has already been saved; the left arrow returns to page
				// 2.
				if (view == guideOver)
				{
					dismissAllowingStateLoss();
				}
				else
				{
					viewPager.setCurrentItem(2, true);
				}
			}
		};
		guideOver.setOnClickListener(listener);
		guideArrowLeft.setOnClickListener(listener);
		guideText.setText(R.string.str_guide_use_not_youtube);
		if (null == bitmap4)
		{
			try
			{
				InputStream stream = activity.getAssets().open("guide_novice_4.png");
				bitmap4 = BitmapFactory.decodeStream(stream);
			}
			catch (Exception e)
			{
			}
			if (null != bitmap4 && !bitmap4.isRecycled())
			{
				Logger.getScreenSize(activity);
				// The cast requires the image's parent in the item layout to be a LinearLayout,
				// and an exception here is not caught in this method.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) guideImage.getLayoutParams();
				// This page uses a fixed 49dp square icon with a 200dp top margin instead of
				// screen-based sizing, and gives the text 60dp side margins.
				layoutParams.width = Logger.dpToPx(activity, 49);
				layoutParams.height = Logger.dpToPx(activity, 49);
				layoutParams.setMargins(0, Logger.dpToPx(activity, 200), 0, 0);
				guideImage.setLayoutParams(layoutParams);
				guideImage.setImageBitmap(bitmap4);
				layoutParams = (LinearLayout.LayoutParams) guideText.getLayoutParams();
				layoutParams.setMargins(Logger.dpToPx(activity, 60), 0, Logger.dpToPx(activity, 60), 0);
				guideText.setLayoutParams(layoutParams);
			}
		}
		return pageFour;
	}

	/**
	 * Serves exactly four fixed pages, each built by its own method; the page view itself is the
	 * key, matched by identity in isViewFromObject.
	 */
	private class GuidePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return 4;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = null;
			if (position == 0)
			{
				view = createPageOne();
			}
			else if (position == 1)
			{
				view = createPageTwo();
			}
			else if (position == 2)
			{
				view = createPageThree();
			}
			else if (position == 3)
			{
				view = createPageFour();
			}
			// The built page is added to the pager container before it is returned as its key, as
			// PagerAdapter requires.
			container.addView(view);
			return view;
		}
	}

	/**
	 * Resets all four dots to gray, then marks the selected one blue; any page index other than 0
	 * to 2 marks the fourth dot.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
	{
		@Override
		public void onPageSelected(int page)
		{
			pointOne.setBackgroundResource(R.drawable.gray_point);
			pointTwo.setBackgroundResource(R.drawable.gray_point);
			pointThree.setBackgroundResource(R.drawable.gray_point);
			pointFour.setBackgroundResource(R.drawable.gray_point);
			if (page == 0)
			{
				pointOne.setBackgroundResource(R.drawable.blue_point);
			}
			else if (page == 1)
			{
				pointTwo.setBackgroundResource(R.drawable.blue_point);
			}
			else if (page == 2)
			{
				pointThree.setBackgroundResource(R.drawable.blue_point);
			}
			else
			{
				pointFour.setBackgroundResource(R.drawable.blue_point);
			}
		}
	};

}
