/*
 * Shows a full-screen, four-page guide dialog built on a ViewPager. Once the view exists, the
 * adapter builds each page through createOne to createFour, which all inflate the same item
 * layout. Each page sets its own text and arrow behaviour and decodes its image from assets into a
 * bitmap field shared with onDestroyView. A page-change listener keeps four indicator dots in step
 * with the pager. onDestroyView recycles the bitmaps, and the last page's finish control closes
 * the dialog.
 */
package com.dratenex.browser.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.browser.R;

import belderio.CL;
import belderio.CLDialog;

public class GuideNovice extends CLDialog {
  private FrameLayout root;
  private ViewPager viewPager;
  private View pointOne;
  private View pointTwo;
  private View pointThree;
  private View pointFour;

  private Bitmap bitmapOne;
  private Bitmap bitmapTwo;
  private Bitmap bitmapThree;
  private Bitmap bitmapFour;
  /**
   * Set in onCreate and used by every page builder for inflation, assets and screen size, so it
   * must be set before the adapter is attached in onViewCreated.
   */
  private Activity activity;

  private ViewPager.OnPageChangeListener listenerViewpager = new ViewPager.SimpleOnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      // All four dots are reset to gray first so that only the selected one ends up blue, whatever
      // was selected before.
      pointOne.setBackgroundResource(R.drawable.gray_point);
      pointTwo.setBackgroundResource(R.drawable.gray_point);
      pointThree.setBackgroundResource(R.drawable.gray_point);
      pointFour.setBackgroundResource(R.drawable.gray_point);
      if (position == 0) {
        pointOne.setBackgroundResource(R.drawable.blue_point);
      } else if (position == 1) {
        pointTwo.setBackgroundResource(R.drawable.blue_point);
      } else if (position == 2) {
        pointThree.setBackgroundResource(R.drawable.blue_point);
      } else {
        pointFour.setBackgroundResource(R.drawable.blue_point);
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The dot and pager references are cached here for the listener and the page click handlers,
    // which run later.
    root = (FrameLayout) inflater.inflate(R.layout.layout_guide_use, null);
    viewPager = root.findViewById(R.id.viewpager);
    pointOne = root.findViewById(R.id.guide_point_one);
    pointTwo = root.findViewById(R.id.guide_point_two);
    pointThree = root.findViewById(R.id.guide_point_three);
    pointFour = root.findViewById(R.id.guide_point_Four);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // A limit of 4 is more than the three neighbours any page can have, so all four pages stay
    // instantiated while the dialog is shown.
    viewPager.setOffscreenPageLimit(4);
    viewPager.addOnPageChangeListener(listenerViewpager);
    // The listener is registered before the adapter is set, so it is already in place for any page
    // change from then on.
    viewPager.setAdapter(new AdapterForGuide());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Each bitmap is recycled only if it is still live, which avoids recycling twice. It is then
    // nulled so that a later view creation decodes it again instead of reusing a recycled bitmap.
    if (bitmapOne != null && !bitmapOne.isRecycled()) {
      bitmapOne.recycle();
      bitmapOne = null;
    }
    if (bitmapTwo != null && !bitmapTwo.isRecycled()) {
      bitmapTwo.recycle();
      bitmapTwo = null;
    }
    if (bitmapThree != null && !bitmapThree.isRecycled()) {
      bitmapThree.recycle();
      bitmapThree = null;
    }
    if (bitmapFour != null && !bitmapFour.isRecycled()) {
      bitmapFour.recycle();
      bitmapFour = null;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Requesting no title must happen before the dialog's content is installed, which is why it is
    // done here, right after the dialog is created.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // Clearing the window and decor backgrounds and the decor padding, and then using MATCH_PARENT
    // in both directions, lets the guide layout cover the whole screen with no frame.
    dialog.getWindow().setBackgroundDrawable(null);
    dialog.getWindow().getDecorView().setBackground(null);
    dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
    dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
    dialog.getWindow().getAttributes().height =  ViewGroup.LayoutParams.MATCH_PARENT;
    dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.BOTTOM | Gravity.LEFT | Gravity.RIGHT;
    return dialog;
  }

  private class AdapterForGuide extends PagerAdapter {

    @Override
    public int getCount() {
      // Four matches the four page builders and the four indicator dots in the listener.
      return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Identity works because instantiateItem returns the page view itself as its key object.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View v = null;
      if (position == 0) {
        v = createOne();
      } else if (position == 1) {
        v = createTwo();
      } else if (position == 2) {
        v = createThree();
      } else if (position == 3) {
        v = createFour();
      }
      // The page is attached to the pager here, so its layout params, set inside the builder, are
      // in place by its first layout pass.
      container.addView(v);
      return v;
    }
  }

  private View createOne() {
    FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
    ImageView image = view.findViewById(R.id.guide_image);
    TextView text = view.findViewById(R.id.guide_text);
    ImageView toLeft = view.findViewById(R.id.guide_arrow_left);
    ImageView toRight = view.findViewById(R.id.guide_arrow_right);
    // The first page has no previous page, so its left arrow is hidden. A tap on the page body or
    // the right arrow smooth-scrolls to page 1.
    toLeft.setVisibility(View.GONE);

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewPager.setCurrentItem(1, true);
      }
    };
    view.setOnClickListener(onClickListener);
    toRight.setOnClickListener(onClickListener);

    text.setText(R.string.str_guide_use_one);
    if (bitmapOne == null) {
      try {
        // Any decode or asset failure is swallowed and leaves the field null, so the page then
        // shows only its text.
        bitmapOne = BitmapFactory.decodeStream(activity.getAssets().open("guide_novice_1.jpg"));
      } catch (Exception e) {
      }
      if (bitmapOne != null && !bitmapOne.isRecycled()) {
        // Fit the image to the shorter screen side, keeping its aspect ratio
        int[] size = CL.GetScreenSize(activity);
        int width = size[0];
        int height = size[1];
        float screenWidth;
        // The shorter screen side is used as the width so the image fits in portrait and landscape
        // alike. For example, a 1080x1920 screen gives 1080; a 720x1280 image gives scale 0.5625,
        // so the height becomes 1080 / 0.5625 = 1920.
        if (width < height) {
          screenWidth = width;
        } else {
          screenWidth = height;
        }
        float scale = (float) bitmapOne.getWidth() / bitmapOne.getHeight();
        float newWidth = screenWidth;
        float newHeight = newWidth / scale;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // The params are changed in place without calling setLayoutParams. That is enough because
        // the view is not yet attached and has not been laid out.
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;
        image.setImageBitmap(bitmapOne);
      }
    }
    return view;
  }

  private View createTwo() {
    FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
    ImageView image = view.findViewById(R.id.guide_image);
    TextView text = view.findViewById(R.id.guide_text);
    ImageView toLeft = view.findViewById(R.id.guide_arrow_left);
    ImageView toRight = view.findViewById(R.id.guide_arrow_right);

    // One listener serves three views, told apart by identity. The left arrow goes back to page 0;
    // the page body and the right arrow go forward to page 2.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v == toLeft) {
          viewPager.setCurrentItem(0, true);
        } else {
          viewPager.setCurrentItem(2, true);
        }
      }
    };
    toLeft.setOnClickListener(onClickListener);
    view.setOnClickListener(onClickListener);
    toRight.setOnClickListener(onClickListener);

    text.setText(R.string.str_guide_use_two);
    if (bitmapTwo == null) {
      try {
        bitmapTwo = BitmapFactory.decodeStream(activity.getAssets().open("guide_novice_2.jpg"));
      } catch (Exception e) {
      }
      if (bitmapTwo != null && !bitmapTwo.isRecycled()) {
        int[] size = CL.GetScreenSize(activity);
        int width = size[0];
        int height = size[1];
        float screenWidth;
        if (width < height) {
          screenWidth = width;
        } else {
          screenWidth = height;
        }
        float scale = (float) bitmapTwo.getWidth() / bitmapTwo.getHeight();
        float newWidth = screenWidth;
        float newHeight = newWidth / scale;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;
        image.setImageBitmap(bitmapTwo);
      }
    }
    return view;
  }

  private View createThree() {
    FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
    ImageView image = view.findViewById(R.id.guide_image);
    TextView text = view.findViewById(R.id.guide_text);
    ImageView toLeft = view.findViewById(R.id.guide_arrow_left);
    ImageView toRight = view.findViewById(R.id.guide_arrow_right);

    // The left arrow goes back to page 1; a tap on the body or the right arrow goes forward to
    // page 3.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v == toLeft) {
          viewPager.setCurrentItem(1, true);
        } else {
          viewPager.setCurrentItem(3, true);
        }
      }
    };
    view.setOnClickListener(onClickListener);
    toLeft.setOnClickListener(onClickListener);
    toRight.setOnClickListener(onClickListener);

    text.setText(R.string.str_guide_use_three);
    if (bitmapThree == null) {
      try {
        bitmapThree = BitmapFactory.decodeStream(activity.getAssets().open("guide_novice_3.jpg"));
      } catch (Exception e) {
      }
      if (bitmapThree != null && !bitmapThree.isRecycled()) {
        int[] size = CL.GetScreenSize(activity);
        int width = size[0];
        int height = size[1];
        float screenWidth;
        if (width < height) {
          screenWidth = width;
        } else {
          screenWidth = height;
        }
        float scale = (float) bitmapThree.getWidth() / bitmapThree.getHeight();
        float newWidth = screenWidth;
        float newHeight = newWidth / scale;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;
        image.setImageBitmap(bitmapThree);
      }
    }
    return view;
  }

  private View createFour() {
    FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_guide_use_item, null);
    ImageView image = view.findViewById(R.id.guide_image);
    TextView text = view.findViewById(R.id.guide_text);
    ImageView toLeft = view.findViewById(R.id.guide_arrow_left);
    ImageView toRight = view.findViewById(R.id.guide_arrow_right);
    TextView over = view.findViewById(R.id.guide_over);
    // The last page swaps the right arrow for a visible finish control. Unlike the other pages,
    // its body gets no click listener.
    over.setVisibility(View.VISIBLE);
    toRight.setVisibility(View.GONE);

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v == over) {
          // dismissAllowingStateLoss lets the dialog close even after the host's state has been
          // saved, where a plain dismiss would throw.
          dismissAllowingStateLoss();
        } else {
          viewPager.setCurrentItem(2, true);
        }
      }
    };
    over.setOnClickListener(onClickListener);
    toLeft.setOnClickListener(onClickListener);

    text.setText(R.string.str_guide_use_not_youtube);
    if (bitmapFour == null) {
      try {
        bitmapFour = BitmapFactory.decodeStream(activity.getAssets().open("guide_novice_4.png"));
      } catch (Exception e) {
      }
      if (bitmapFour != null && !bitmapFour.isRecycled()) {
        CL.GetScreenSize(activity);
        // The casts require the image and text views to sit directly in a LinearLayout within the
        // item layout. Here the image is a fixed 49dp square placed 200dp from the top, instead of
        // being scaled to the screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = CL.DipToPix(activity, 49);
        layoutParams.height = CL.DipToPix(activity, 49);
        layoutParams.setMargins(0, CL.DipToPix(activity, 200), 0, 0);
        image.setLayoutParams(layoutParams);
        image.setImageBitmap(bitmapFour);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) text.getLayoutParams();
        // Side margins of 60dp narrow the text column under the small image.
        layoutParams2.setMargins(CL.DipToPix(activity, 60), 0, CL.DipToPix(activity, 60), 0);
        text.setLayoutParams(layoutParams2);
      }
    }
    return view;
  }
}
