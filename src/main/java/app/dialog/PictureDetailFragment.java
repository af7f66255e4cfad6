/*
 * Displays a list of downloaded images in a swipeable pager, each one a zoomable PhotoView that
 * Glide loads from the entry's file path. Share, back and delete buttons act on the current page,
 * and tapping an image shows or hides the controls. Deleting asks for confirmation, removes the
 * entry from the shared list, rebuilds the affected pages, tells the listener and deletes the
 * file. The list, start index and listener come from the constructor. onCreateView builds the
 * pager and adapter, and onViewCreated wires the buttons and jumps to the start index.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.download.DownloadEntry;

import app.util.Logger;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.widget.RTLViewpage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import belderio.photoview.PhotoView;

public class PictureDetailFragment extends Fragment
{
	private Activity activity;
	private LinearLayout container;
	private ImageView backButton, shareButton, deleteButton;
	private FrameLayout rootView;
	private RTLViewpage viewPager;
	/**
	 * Held by reference, so deletions made here also remove entries from the caller's list.
	 */
	private ArrayList<DownloadEntry> photoList;
	/**
	 * Start page, applied in onViewCreated only when it lies inside the list.
	 */
	private int currentPosition;
	private DetailListener actionListener;
	private AlbumPagerAdapter pagerAdapter;

	/**
	 * onBackClicked receives the page index to return to; onItemRemoved fires after an entry is
	 * removed and the adapter has been notified.
	 */
	public interface DetailListener
	{
		void onBackClicked(int currentPosition);

		void onItemRemoved();

	}

	/**
	 * Returns 0 until the pager exists.
	 */
	public int getCurrentPosition()
	{
		if (null != viewPager)
		{
			return viewPager.getCurrentItem();
		}
		return 0;
	}

	/**
	 * One listener serves all three buttons and tells them apart by identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == shareButton)
			{
				if (null == photoList)
				{
					return;
				}
				int position = viewPager.getCurrentItem();
				Intent shareIntent = new Intent();

				shareIntent.setAction(Intent.ACTION_SEND);

				shareIntent.setType("image/*");

				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// The entry's remoteName is used as a local file path. The authority is the
				// package name plus ".fileprovider", which must match a provider declared in the
				// manifest, and the read-grant flag lets the chosen app open the URI.
				Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
						new File(photoList.get(position).remoteName));
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				Intent chooserIntent = Intent.createChooser(shareIntent, activity.getString(R.string.str_choose_app));
				activity.startActivity(chooserIntent);
				FlurryAnalytics.OnShare("picture");
			}
			else if (v == backButton)
			{
				if (null != actionListener)
				{
					actionListener.onBackClicked(viewPager.getCurrentItem());
				}
			}
			else if (v == deleteButton)
			{
				ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.setTitleAndCallback(activity.getString(R.string.str_confirm_item),
						new ConfirmDialog.Callback()
						{
							@Override
							public void onConfirm()
							{
								if (null == photoList)
								{
									return;
								}
								// Tag the current pages so the adapter rebuilds them after the removal
								int childCount = viewPager.getChildCount();
								for (int i = 0; i < childCount; i++)
								{
									viewPager.getChildAt(i).setTag(R.id.btn_del, "yes");
								}
								// The entry at the current page is removed. Example: with five
								// photos on page 2, index 2 is dropped, and the tagged page that
								// showed index 3 is rebuilt to show the new index 2.
								DownloadEntry item = photoList.remove(viewPager.getCurrentItem());
								// Must follow the removal so getCount and the rebuilt pages see
								// the shortened list.
								pagerAdapter.notifyDataSetChanged();
								if (null != actionListener)
								{
									actionListener.onItemRemoved();
								}

								// The file is deleted only if it still exists, after the listener
								// has been told of the removal.
								File del = new File(item.remoteName);
								if (del.exists())
								{
									del.delete();
								}
								// Once the last photo is gone, the listener is asked to go back
								// with index 0.
								if (photoList.size() == 0 && null != actionListener)
								{
									actionListener.onBackClicked(0);
								}
							}

							@Override
							public void onCancel()
							{

							}
						});
				confirmDialog.show(getActivity().getSupportFragmentManager(), "del_dialog");
			}
		}
	};

	/**
	 * The framework needs a no-argument constructor to recreate the fragment; such an instance has
	 * no list or listener, so it shows zero pages and share and delete return early.
	 */
	public PictureDetailFragment()
	{
	}

	public PictureDetailFragment(ArrayList<DownloadEntry> photoList, int currentPosition, DetailListener listener)
	{
		this.photoList = photoList;
		this.currentPosition = currentPosition;
		this.actionListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (FrameLayout) inflater.inflate(R.layout.album, null);
		this.container = (LinearLayout) rootView.findViewById(R.id.container);
		backButton = (ImageView) rootView.findViewById(R.id.btn_back);
		shareButton = (ImageView) rootView.findViewById(R.id.btn_share);
		deleteButton = (ImageView) rootView.findViewById(R.id.btn_del);
		viewPager = (RTLViewpage) rootView.findViewById(R.id.album_viewpager);
		// Keeps one page on each side of the current one alive and puts a 6dp gap between pages.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(Logger.dpToPx(getActivity(), 6));
		pagerAdapter = new AlbumPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		backButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);

		// An out-of-range start index is ignored; with three photos, an index of 3 leaves the
		// pager on page 0.
		if (this.currentPosition >= 0 && null != photoList && this.currentPosition < photoList.size())
		{
			viewPager.setCurrentItem(this.currentPosition, false);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private class AlbumPagerAdapter extends PagerAdapter
	{
		/**
		 * Shows or hides the back button and the container together, deciding from the back
		 * button's current visibility.
		 */
		private View.OnClickListener toggleListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (backButton.getVisibility() == View.VISIBLE)
				{
					backButton.setVisibility(View.GONE);
					container.setVisibility(View.GONE);
				}
				else
				{
					backButton.setVisibility(View.VISIBLE);
					container.setVisibility(View.VISIBLE);
				}
			}
		};

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			// A null list yields zero pages.
			return null == photoList ? 0 : photoList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// A new PhotoView is created for each position, and Glide fills it asynchronously,
			// first showing a thumbnail at a tenth of the full size.
			PhotoView photoView = new PhotoView(activity);
			photoView.setLayoutParams(new ViewPager.LayoutParams());
			photoView.setOnClickListener(toggleListener);
			container.addView(photoView);
			Glide.with(activity).load(new File(photoList.get(position).remoteName))
						.thumbnail(0.1f).into(photoView);
			return photoView;
		}

		/**
		 * Pages tagged before a deletion report POSITION_NONE so the pager destroys and rebuilds
		 * them, and the tag is cleared so this happens once per deletion; untagged pages stay as
		 * they are.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			View v = (View) object;
			if (v.getTag(R.id.btn_del) != null)
			{
				v.setTag(R.id.btn_del, null);
				return POSITION_NONE;
			}
			else
			{
				return POSITION_UNCHANGED;
			}
		}
	}

}
