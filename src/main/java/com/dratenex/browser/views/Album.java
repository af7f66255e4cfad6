/*
 * Full-screen photo viewer that pages through downloaded entries, loading each file with Glide
 * into a zoomable PhotoView. Tapping a photo toggles the back button and the button bar. The
 * toolbar shares the current photo, deletes it after confirmation, or reports back through
 * EventListener with the current index. The list is the object passed to the constructor, so a
 * delete also shrinks the caller's list. Deletion relies on getItemPosition to rebuild pages whose
 * index has moved.
 */
package com.dratenex.browser.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.widget.RTLViewpage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import belderio.CL;
import belderio.photoview.PhotoView;

public class Album extends Fragment {
    /**
     * The hosting activity, set in onActivityCreated; pages, sharing and the delete flow all use
     * it.
     */
    private Activity cc;
    private FrameLayout flRoot;
    private LinearLayout llContainer;
    private ImageView btnBack;
    private ImageView btnShare;
    private ImageView btnDel;
    private RTLViewpage vp;

    /**
     * The list object the caller passed in. When it is null the pager is empty, and sharing and a
     * confirmed delete return without doing anything.
     */
    private ArrayList<DLEntity> datas;
    private AdapterForAlbum adapter;
    /**
     * Page to open first; it is ignored unless it is a valid index into datas.
     */
    private int position;
    private EventListener cber;

    public Album() {
    }

    public Album(ArrayList<DLEntity> datas, int position, EventListener e) {
        this.datas = datas;
        this.position = position;
        cber = e;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cc = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flRoot = (FrameLayout)inflater.inflate(R.layout.album, null);
        llContainer = flRoot.findViewById(R.id.container);
        btnBack = flRoot.findViewById(R.id.btn_back);
        btnShare = flRoot.findViewById(R.id.btn_share);
        btnDel = flRoot.findViewById(R.id.btn_del);
        vp = flRoot.findViewById(R.id.album_viewpager);
        // Keeps one page alive on each side of the current one.
        vp.setOffscreenPageLimit(1);
        vp.setPageMargin(CL.DipToPix(getActivity(), 6));
        adapter = new AdapterForAlbum();
        vp.setAdapter(adapter);
        return flRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBack.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnDel.setOnClickListener(clickListener);

        // Jumps only when the start index is in range. Position 3 with 3 entries is skipped, and
        // the pager stays on page 0.
        if(position>=0 && datas!=null && position<datas.size()) {
            vp.setCurrentItem(position, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks to the host: onBack receives the index being viewed when leaving, and onDel fires
     * after an entry has been removed.
     */
    public interface EventListener {
        void onBack(int index);
        void onDel();
    }

    public int getCurrentItemIndex() {
        if(vp!=null) {
            return vp.getCurrentItem();
        }

        // Before the view exists, the index defaults to 0.
        return 0;
    }

    private class AdapterForAlbum extends PagerAdapter {

        @Override
        public int getCount() {
            if(datas==null) {
                return 0;
            }

            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView that is added to the container and returned as the
            // page key; isViewFromObject matches the two by identity.
            PhotoView item = new PhotoView(cc);
            ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
            item.setLayoutParams(lp);
            item.setOnClickListener(listener);
            container.addView(item);
            // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
            Glide.with(cc)
                    .load(new File(datas.get(position).path))
                    .thumbnail(0.1f)
                    .into(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button's visibility decides the state, and the bar is set to match it,
                // so the two stay in step.
                if(btnBack.getVisibility()==View.VISIBLE) {
                    btnBack.setVisibility(View.GONE);
                    llContainer.setVisibility(View.GONE);
                } else {
                    btnBack.setVisibility(View.VISIBLE);
                    llContainer.setVisibility(View.VISIBLE);
                }
            }
        };

        @Override
        public int getItemPosition(Object object) {
            // 加入del判定，用于删除照片后刷新照片列表
            View v = (View)object;
            // Pages tagged by the delete handler report POSITION_NONE once, so the pager destroys
            // them and recreates them at their new indices. Clearing the tag lets later refreshes
            // keep them, and untagged pages keep their place.
            int flag = POSITION_UNCHANGED;
            if(v.getTag(R.id.btn_del)!=null) {
                v.setTag(R.id.btn_del, null);
                flag = POSITION_NONE;
            }
            return flag;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==btnShare) {
                if(datas==null) {
                    return;
                }
                int index = vp.getCurrentItem();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // From API 24 the file is sent as a content Uri from the FileProvider, with
                // authority package name plus ".fileprovider" and a read grant; older versions
                // send the plain file Uri.
                if(Build.VERSION.SDK_INT>=24) {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(cc, cc.getPackageName()+".fileprovider", new File(datas.get(index).path));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(datas.get(index).path)));
                }
                Intent chooser = Intent.createChooser(shareIntent, cc.getString(R.string.str_choose_app));
                cc.startActivity(chooser);
                // Reports the share under the label "picture".
                FlurryAnalytics.OnShare("picture");
            } else if(v==btnBack) {
                if(cber!=null) {
                    cber.onBack(vp.getCurrentItem());
                }
            } else if(v==btnDel) {
                DialogConfirm dialog = new DialogConfirm();
                dialog.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        if(datas==null) {
                            return;
                        }
                        // Here cc is the local page count, not the activity field. Every live page
                        // is tagged before the refresh, so each one is rebuilt against the
                        // shortened list.
                        int cc = vp.getChildCount();
                        for(int i=0; i<cc; ++i) {
                            vp.getChildAt(i).setTag(R.id.btn_del, "yes");
                        }
                        // The entry for the current page is removed before notifyDataSetChanged,
                        // so getCount and the rebuilt pages see the new list.
                        DLEntity dl = datas.remove(vp.getCurrentItem());
                        adapter.notifyDataSetChanged();
                        if(cber!=null) {
                            cber.onDel();
                        }
                        // The file is deleted only after the host has been told through onDel, and
                        // a failed delete is not reported.
                        File file = new File(dl.path);
                        if(file.exists()) {
                            file.delete();
                        }
                        // When the last photo is gone, the viewer asks the host to close, passing
                        // index 0.
                        if(datas.size()==0) {
                            if (cber != null) {
                                cber.onBack(0);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Shown through the activity's support fragment manager under the tag del_dialog.
                dialog.show(getActivity().getSupportFragmentManager(), "del_dialog");
            }
        }
    };
}
