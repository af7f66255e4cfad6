/*
 * Shows a list of images as full-window pages that the user swipes horizontally, with optional
 * looping, timed auto-advance, pinch zoom, panning, flinging and a per-page delete button. Two
 * Layer panes are reused for every page: draw() places layer_one at the drag offset and layer_two
 * one window width beside it, and turns whole-width offsets into page changes. A background loader
 * thread decodes the shown page and its two neighbours, keeps a byte count against a memory
 * budget, and passes pages with no local file to a downloader thread. The downloader fetches the
 * file and sets the page back to a state that makes the layer queue a decode again. Both threads
 * talk to the UI through LayerData.state and postInvalidate, and a main-looper Handler runs
 * auto-advance and pause/resume.
 */
package belderio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import belderio.CL;

public class CLImager extends View {

    /**
     * Base size in pixels for the dot indicator: each dot has diameter c_r, dot centres are 2 *
     * c_r apart, and the shaded strip behind them is 3 * c_r tall.
     */
    private final float c_r = CL.DipToPix(getContext(),6);

    /**
     * One entry per page, in page order; it is read by the loader thread as well as the UI thread,
     * and is null before set_data and after reset().
     */
    private ArrayList<LayerData> datas;
    private boolean can_loop = false;
    private boolean can_auto_loop = false;
    private boolean can_zoom = false;
    private boolean can_delete = false;
    /**
     * Zero draws no page number; only Type_Page_Number_Point or Type_Page_Number_Digit make draw()
     * call window_draw_page_number.
     */
    private int page_number_type = 0;
    private Paint main_paint;
    private Layer layer_one;
    private Layer layer_two;
    private Layer layer_focus;
    private Layer layer_zoom;
    private Layer layer_delete_main;
    private Layer layer_delete_secondary;
    private Context cc;
    /**
     * A value of -1 means there is no data or the view is paused; onTouchEvent and draw both
     * return at once while it is zero or below.
     */
    private int page_count = -1;
    /**
     * Page bound to layer_one. A swipe can push it to -1 or page_count for a moment, and draw()
     * wraps or limits it before either layer is bound.
     */
    private int in_page = 0;
    /**
     * Page whose pane covers the window centre; the indicator highlights it and the non-looping
     * auto-advance uses it to choose a direction.
     */
    private int crt_page = 0;
    private boolean auto_move_right = true;
    private boolean on_deleting = false;
    private int image_draw_type = Type_Center;
    private OnEventer listener_eventer;
    /**
     * offset is layer_one's horizontal shift in pixels: positive when dragged right, which reveals
     * the previous page in layer_two, and negative for the next page.
     */
    private float down_x, down_y, offset;
    private VelocityTracker tracker;
    private int Maximum_Velocity;
    private float last_zoom_distance;
    /**
     * Midpoint of the two fingers relative to the zoomed layer, taken once when a pinch starts and
     * then used as the fixed focal point for the whole pinch.
     */
    private int last_average_x, last_average_y;
    private CLAnimation anim_window = new CLAnimation();
    private CLAnimationXY anim_delete = new CLAnimationXY();
    private ThreadLoader thread_loader = new ThreadLoader();
    private ThreadDownloader thread_downloader = new ThreadDownloader();
    private int window_width, window_height;
    /**
     * Page saved by the pause message (1003) and restored by the resume message (1004).
     */
    private int last_in_page = 0;
    //event monopoly
    private OnMonopolyTouchEvent listener_monopoly;
    /**
     * Drag totals since ACTION_DOWN, used only to decide when a mostly vertical drag should give
     * the gesture back through on_discard_event.
     */
    private float monopoly_x, monopoly_y;

    public final static int Type_Center = 10001;
    public final static int Type_Full = 10002;
    public final static int Type_Page_Number_Point = 10003;
    public final static int Type_Page_Number_Digit = 10004;
    public final static int Type_Memory_MIN = 10005;
    public final static int Type_Memory_MED = 10006;
    public final static int Type_Memory_MAX = 10007;

    /**
     * Decode budgets in bytes for ThreadLoader.Max_Memory: 18, 5 and 35 times 1024 * 1024.
     */
    private static final int Type_Memory_MED_v = 1024 * 1024 * 18;
    private static final int Type_Memory_MIN_v = 1024 * 1024 * 5;
    private static final int Type_Memory_MAX_v = 1024 * 1024 * 35;

    /**
     * Any memory_type other than Type_Memory_MIN or Type_Memory_MAX gets the medium budget. Both
     * worker threads start here and keep running until exit() is called.
     */
    public CLImager(Context context,int memory_type) {
        super(context);
        cc = context;
        if(memory_type == Type_Memory_MIN)    thread_loader.Max_Memory = Type_Memory_MIN_v;
        else if(memory_type == Type_Memory_MAX) thread_loader.Max_Memory = Type_Memory_MAX_v;
        else thread_loader.Max_Memory = Type_Memory_MED_v;
        thread_loader.start();
        thread_downloader.start();
        main_paint = new Paint();
        main_paint.setAntiAlias(true);
        main_paint.setTextSize(CL.SpToPix(context,12));
        main_paint.setTextAlign(Paint.Align.CENTER);
        Maximum_Velocity = ViewConfiguration.get(cc).getScaledMaximumFlingVelocity();
        tracker = VelocityTracker.obtain();
        layer_one = new Layer();
        layer_two = new Layer();
    }

    /**
     * Worker that takes LayerData items from data_loading, decodes the full image file or else a
     * scaled-down thumbnail, sets the item's state, and adds decoded bytes to memory. States it
     * sets: 1 queued, 2 thumbnail only, 3 full image, or back to 0 when nothing decoded. Items
     * with no full image are handed to the downloader.
     */
    private class ThreadLoader extends Thread{

        private int Max_Memory = Type_Memory_MED_v;
        /**
         * Running total of decoded bitmap bytes, counted as getRowBytes() * getHeight() and
         * lowered whenever a bitmap reference is dropped.
         */
        private int memory = 0;
        private boolean run = true;
        private boolean loading = false;
        /**
         * True only while run() waits on this monitor, so add_load and exit know a notifyAll is
         * needed to wake it.
         */
        private boolean sleep = false;
        private ArrayList<LayerData> data_loading = new ArrayList<>();
        /**
         * Item being decoded right now. add_load and delete_load compare against it so they
         * neither queue it again nor drop it without stopping the read.
         */
        private LayerData crt_loading = null;
        private CTMStream ctm_stream;
        private boolean show_original_image = false;

        /**
         * Rebuilds the queue as the requested page, then its previous and next pages, wrapping at
         * both ends. For 5 pages and data at index 0 the order is 0, 4, 1. Only items in state 0
         * or 5 are queued, so pages already holding a thumbnail or full image are not decoded
         * again. With one page only that page is considered.
         */
        public void add_load(LayerData data){
            synchronized (this){
                if(crt_loading == data) return;
                if(datas.size() == 1){
                    if(data.state == 0 || data.state == 5){
                        data.state = 1;
                        data_loading.add(data);
                    }
                }else {
                    int z = datas.indexOf(data);
                    int pre = z - 1;
                    if(pre < 0)  pre = datas.size() - 1;
                    int next = z + 1;
                    if(next >= datas.size())    next = 0;
                    LayerData data_pre = datas.get(pre);
                    LayerData data_next = datas.get(next);
                    // Items dropped from the old queue go back to state 0, so a later add_load can
                    // queue them again.
                    for (int i = 0; i < data_loading.size(); i++) {
                        data_loading.get(i).state = 0;
                    }
                    // A decode in progress continues if it is one of the three wanted pages;
                    // otherwise it is cut short.
                    if(crt_loading != null && crt_loading != data && crt_loading != data_pre && crt_loading != data_next)
                        stop_load();
                    data_loading.clear();
                    if(data.state == 0 || data.state == 5){
                        data.state = 1;
                        data_loading.add(data);
                    }
                    if(data_pre.state == 0 || data_pre.state == 5){
                        data_pre.state = 1;
                        data_loading.add(data_pre);
                    }
                    if(data_next.state == 0 || data_next.state == 5){
                        data_next.state = 1;
                        data_loading.add(data_next);
                    }
                }
                // Wakes run() if it is waiting for work.
                if(sleep) notifyAll();
            }
        }

        /**
         * Called after the item has been removed from datas. It cancels or unqueues the item and
         * subtracts its bitmaps from memory; the references are dropped without calling recycle.
         */
        public void delete_load(LayerData data){
            if(crt_loading == data){
                if (loading)    stop_load();
            }else {
                synchronized (this){
                    data_loading.remove(data);
                }
            }
            if(data.bitmap_thum != null && !data.bitmap_thum.isRecycled()){
                memory -= data.bitmap_thum.getRowBytes() * data.bitmap_thum.getHeight();
                data.bitmap_thum = null;
            }
            if(data.bitmap_image != null && !data.bitmap_image.isRecycled()){
                memory -= data.bitmap_image.getRowBytes() * data.bitmap_image.getHeight();
                data.bitmap_image = null;
            }
        }

        public void stop_load(){
            // stop_read makes CTMStream report end of stream, so the BitmapFactory.decodeStream
            // call running on the loader thread returns early.
            if (loading && ctm_stream != null) ctm_stream.stop_read();
            synchronized (this){
                crt_loading = null;
                data_loading.clear();
            }
        }

        /**
         * Sets every item to state 0 and drops its bitmaps, lowering memory; a null list does
         * nothing. Pause and reset() use it after stop_load.
         */
        public void clear_all_resource(ArrayList<LayerData> layer_data){
            if(layer_data == null) return;
            for (int i = 0; i < layer_data.size(); i++) {
                LayerData data = layer_data.get(i);
                data.state = 0;
                if (data.bitmap_thum != null && !data.bitmap_thum.isRecycled()) {
                    memory -= data.bitmap_thum.getRowBytes() * data.bitmap_thum.getHeight();
                    data.bitmap_thum = null;
                }
                if (data.bitmap_image != null && !data.bitmap_image.isRecycled()) {
                    memory -= data.bitmap_image.getRowBytes() * data.bitmap_image.getHeight();
                    data.bitmap_image = null;
                }
            }
        }

        /**
         * Clears run and wakes the thread if it is waiting, so the while loop in run() ends.
         */
        public void exit(){
            run = false;
            if(sleep){
                synchronized (this){
                    notifyAll();
                }
            }
        }

        @Override
        public void run() {
            while (run){
                LayerData taken = null;
                try {
                    // Cleared before the lock is taken, so callers see no current item while the
                    // next one is being chosen.
                    crt_loading = null;
                    synchronized (this){
                        if(data_loading.size() > 0){
                            taken = crt_loading = data_loading.remove(0);
                        }else {
                            sleep = true;
                            // After a wake-up crt_loading is still null, so the continue below
                            // goes back to check run and the queue again.
                            wait();
                            if(!run) break;
                        }
                        sleep = false;
                        if(crt_loading == null) continue;
                        // Marks a read in progress; stop_load only signals the stream while this
                        // is set.
                        loading = true;
                    }
                    // Screen size sets the thumbnail target of about one eighth of each dimension.
                    int width = CL.GetScreenWidth(cc),height = CL.GetScreenHeight(cc);
                    // The full image is decoded only when there is no live one. It is read at
                    // sample size 1 in RGB_565 through a CTMStream so stop_load can stop it.
                    if(crt_loading.bitmap_image == null || crt_loading.bitmap_image.isRecycled()){
                        crt_loading.bitmap_image = null;
                        File file = new File(crt_loading.data.file_path);
                        if(file.exists()){
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            ctm_stream = new CTMStream(crt_loading.data.file_path);
                            crt_loading.bitmap_image = BitmapFactory.decodeStream(ctm_stream,null,options);
                            ctm_stream.close();
                        }
                        // A decoded full image replaces the thumbnail, whose bytes are subtracted
                        // and whose bitmap is recycled.
                        if(crt_loading.bitmap_image != null){
                            memory += crt_loading.bitmap_image.getRowBytes() * crt_loading.bitmap_image.getHeight();
                            if(crt_loading.bitmap_thum != null && !crt_loading.bitmap_thum.isRecycled()){
                                memory -= crt_loading.bitmap_thum.getRowBytes() * crt_loading.bitmap_thum.getHeight();
                                crt_loading.bitmap_thum.recycle();
                                crt_loading.bitmap_thum = null;
                            }
                        }else if(crt_loading.data.path_thum != null){
                            File file_thum = new File(crt_loading.data.path_thum);
                            if(file_thum.exists() && (crt_loading.bitmap_thum == null || crt_loading.bitmap_thum.isRecycled())){
                                crt_loading.bitmap_thum = null;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(crt_loading.data.path_thum, options);
                                int image_width = options.outWidth, image_height = options.outHeight;
                                // inSampleSize is the smaller of the two ratios to one eighth of
                                // the screen. For a 1080x1920 screen and an 800x1200 thumbnail:
                                // 800 / 135 = 5 and 1200 / 240 = 5, so it is 5. Values below 1 are
                                // raised to 1.
                                if(image_width < width / 8 && image_height < height / 8){
                                    options.inSampleSize = 1;
                                }else {
                                    int inSampleSize = image_width / (width / 8);
                                    int inSampleSizeY = image_height / (height / 8);
                                    if (inSampleSize >= inSampleSizeY) {
                                        inSampleSize = inSampleSizeY;
                                    }
                                    options.inSampleSize = inSampleSize;
                                    if (options.inSampleSize < 1) {
                                        options.inSampleSize = 1;
                                    }
                                }
                                options.inJustDecodeBounds = false;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                ctm_stream = new CTMStream(crt_loading.data.path_thum);
                                crt_loading.bitmap_thum = BitmapFactory.decodeStream(ctm_stream, null, options);
                                ctm_stream.close();
                            }
                            if(crt_loading.bitmap_thum != null)
                                memory += crt_loading.bitmap_thum.getRowBytes() * crt_loading.bitmap_thum.getHeight();
                        }
                    }
                    // The full image wins over the thumbnail. An item still in state 1 with
                    // neither bitmap returns to 0 and becomes eligible to be queued again.
                    if(crt_loading.bitmap_image != null){
                        crt_loading.state = 3;
                    }else if(crt_loading.bitmap_thum != null){
                        crt_loading.state = 2;
                    }
                    if(crt_loading.state == 1) {
                        crt_loading.state = 0;
                    }
                    //memory is over
                    if(memory > Max_Memory){
                        for (int i = 0; i < datas.size(); i++) {
                            int z = in_page;
                            int pre = in_page;
                            if(pre - 1 < 0) pre = page_count;
                            pre--;
                            int next = in_page + 1;
                            if(next > page_count - 1) next = 0;
                            if(i != z && i != pre && i != next){
                                LayerData data = datas.get(i);
                                if (data.bitmap_thum != null && !data.bitmap_thum.isRecycled()) {
                                    memory -= data.bitmap_thum.getRowBytes() * data.bitmap_thum.getHeight();
                                    data.bitmap_thum.recycle();
                                    data.bitmap_thum = null;
                                }
                                if (data.bitmap_image != null && !data.bitmap_image.isRecycled()) {
                                    memory -= data.bitmap_image.getRowBytes() * data.bitmap_image.getHeight();
                                    data.bitmap_image.recycle();
                                    data.bitmap_image = null;
                                }
                                data.state = 0;
                            }
                            if(memory < Max_Memory) break;
                        }
                    }
                    // Any item still without a full image is offered to the downloader, which
                    // ignores items lacking a file name, directory or URL.
                    if (crt_loading.bitmap_image == null) {
                        thread_downloader.add_item(crt_loading);
                    }
                    ctm_stream = null;
                    loading = false;
                    // Layers are told only when the item ended up with a bitmap; postInvalidate
                    // lets this run from the worker thread.
                    if(crt_loading.state != 0) update_by_loader(crt_loading);
                    crt_loading = null;
                } catch (Exception ignored) {
                    if (taken != null) taken.state = 0;
                    if (ctm_stream != null) try { ctm_stream.close(); } catch (IOException e) {}
                    crt_loading = null;
                    loading = false;
                }
            }
            // After exit the counter is zeroed and the outer reference cleared.
            memory = 0;
            thread_loader = null;
        }
    }

    /**
     * Worker that serves a first-in, first-out queue of pages whose image file is missing. It
     * downloads into a temporary file in file_dir, renames it to file_name, checks that the result
     * decodes, and sets state 5 so the visible layer queues a decode.
     */
    private class ThreadDownloader extends Thread{

        private ArrayList<LayerData> data_downloading = new ArrayList<>();
        private LayerData crt_downloading = null;
        private boolean run = true;
        private boolean sleep = false;
        private boolean stop;

        /**
         * Rejects items missing a file name, directory or URL, the item being downloaded now, and
         * items already queued.
         */
        public void add_item(LayerData data){
            if(data == null) return;
            if(data.data.file_name == null || data.data.file_dir == null || data.data.file_url == null) return;
            if (crt_downloading != null && crt_downloading == data) return;
            synchronized (this){
                if(!data_downloading.contains(data)){
                    data_downloading.add(data);
                    notifyAll();
                }
            }
        }

        public void exit(){
            run = false;
            if(sleep){
                synchronized (this){
                    notifyAll();
                }
            }
        }

        @Override
        public void run() {
            while (run){
                try {
                    crt_downloading = null;
                    synchronized (this){
                        if(data_downloading.size() == 0){
                            sleep = true;
                            // After a wake-up the loop returns to the top, so both run and the
                            // queue are checked again.
                            wait();
                            sleep = false;
                            continue;
                        }
                        crt_downloading = data_downloading.remove(0);
                        // State 4 makes the layer draw a download percentage over the thumbnail.
                        crt_downloading.state = 4;
                    }

                    File bitmap_file = new File(crt_downloading.data.file_dir,crt_downloading.data.file_name);
                    // An existing file skips the network step and goes straight to validation.
                    if(!bitmap_file.exists()){
                        // The partial download gets a timestamped temporary name, so the final
                        // path only ever receives a completed file.
                        File temp_file = new File(crt_downloading.data.file_dir,"##climager#" + crt_downloading.data.file_name + System.currentTimeMillis());
                        String url = crt_downloading.data.file_url;
                        if(url.contains(" ")){  // spaces are not allowed in the url
                            url = url.replace(" ","%20");
                        }
                        URL u = new URL(url);
                        HttpURLConnection u_conn = (HttpURLConnection) u.openConnection();
                        // 5 second connect and read timeouts. A timeout throws, and the catch
                        // below drops the item and returns it to state 0.
                        u_conn.setConnectTimeout(5000);
                        u_conn.setReadTimeout(5000);
                        u_conn.setDoInput(true);
                        u_conn.setRequestMethod("GET");
                        u_conn.connect();
                        // getContentLength returns -1 when the server sends no length; this value
                        // is the divisor for the percentage drawn in Layer.on_draw.
                        crt_downloading.download_file_size = u_conn.getContentLength();
                        InputStream input = u_conn.getInputStream();
                        FileOutputStream output = new FileOutputStream(temp_file);
                        byte[] bt = new byte[1024 * 8];
                        int d;
                        crt_downloading.download_scale = 0;
                        while ((d = input.read(bt)) != -1) {
                            output.write(bt,0,d);
                            crt_downloading.download_scale += d;
                            // Each chunk updates the byte count and asks for a redraw, but only
                            // when one of the two layers shows this item.
                            CLImager.this.update_download_scale(crt_downloading);
                            if(stop){
                                input.close();
                                output.close();
                                if(temp_file.exists()) temp_file.delete();
                                break;
                            }
                        }
                        input.close();
                        output.close();
                        // renameTo moves the finished download to its final name, and any
                        // temporary file left over is deleted.
                        if(temp_file.renameTo(bitmap_file)){
                            if(temp_file.exists()) temp_file.delete();
                        }else {
                            if(temp_file.exists()) temp_file.delete();
                            continue;
                        }
                    }
                    // A bounds-only decode checks the file. An outWidth or outHeight of -1 means
                    // it cannot be decoded, so the file is deleted and the item returns to state
                    // 0.
                    BitmapFactory.Options op_download = new BitmapFactory.Options();
                    op_download.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(bitmap_file.getAbsolutePath(),op_download);
                    if(op_download.mCancel || op_download.outWidth == -1 || op_download.outHeight == -1) {
                        bitmap_file.delete();
                        crt_downloading.state = 0;
                    }else {
                        // State 5 tells update_layer_data to queue this item with the loader
                        // again, which then decodes the new file.
                        crt_downloading.state = 5;
                        CLImager.this.update_by_downloader(crt_downloading);
                    }
                } catch (Exception ignored) {
                    // A failed connection, timeout or write leaves the item in state 0, so a later
                    // add_load can try again.
                    if (crt_downloading != null) crt_downloading.state = 0;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(page_count <= 0)     return false;
        if(on_deleting) return false;
        float touch_x = event.getX(),touch_y = event.getY();
        // Each event asks for a redraw, since draw() is where offset becomes layer positions and
        // page changes.
        invalidate();
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            //listener monopoly TouchEvent
            if(listener_monopoly != null) listener_monopoly.on_monopoly_event();
            down_x = touch_x;
            down_y = touch_y;
            tracker.clear();
            tracker.addMovement(event);
            layer_zoom = null;
            monopoly_x = monopoly_y = 0;
            anim_window.stop();
            // Pending auto-advance is cancelled while the finger is down; release sends 1001 again
            // when auto-looping is on.
            handler.removeMessages(1001);
            handler.removeMessages(1002);
            // Only x is tested because both layers cover the full window height.
            if(touch_x > layer_one.x && touch_x < layer_one.x + layer_one.width){
                layer_focus = layer_one;
                layer_focus.on_down(touch_x - layer_one.x,touch_y - layer_one.y);
            }else if(touch_x > layer_two.x && touch_x < layer_two.x + layer_two.width){
                layer_focus = layer_two;
                layer_focus.on_down(touch_x - layer_two.x,touch_y - layer_two.y);
            }else{
                layer_focus = null;
            }
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            tracker.addMovement(event);
            // The first two-finger move picks the layer that holds both fingers and records their
            // midpoint. last_zoom_distance set to -10000 marks that no distance has been measured
            // yet, so the next move only records one. After that, zoom changes by the change in
            // finger distance divided by 100: spreading from 300 to 350 pixels adds 0.5.
            if(can_zoom && event.getPointerCount() > 1){
                //mean zoom .
                down_x = touch_x;
                down_y = touch_y;
                float two_touch_one_x = event.getX(0),two_touch_one_y = event.getY(0);
                float two_touch_two_x = event.getX(1),two_touch_two_y = event.getY(1);
                if(layer_zoom == null){
                    //first find zoom layer
                    if(two_touch_one_x > layer_one.x && two_touch_one_x < layer_one.x + layer_one.width &&
                            two_touch_two_x > layer_one.x && two_touch_two_x < layer_one.x + layer_one.width){
                        layer_zoom = layer_one;
                    }else if(two_touch_one_x > layer_two.x && two_touch_one_x < layer_two.x + layer_two.width &&
                            two_touch_two_x > layer_two.x && two_touch_two_x < layer_two.x + layer_two.width){
                        layer_zoom = layer_two;
                    }
                    if(layer_zoom != null){
                        last_average_x = (int) (((two_touch_one_x - layer_zoom.x) + (two_touch_two_x - layer_zoom.x)) / 2);
                        last_average_y = (int) (((two_touch_one_y - layer_zoom.y) + (two_touch_two_y - layer_zoom.y)) / 2);
                        last_zoom_distance = -10000;
                    }
                }else {
                    float distance_x = two_touch_one_x - two_touch_two_x;
                    float distance_y = two_touch_one_y - two_touch_two_y;
                    float distance = (float)Math.sqrt(distance_x * distance_x + distance_y * distance_y);
                    if(last_zoom_distance != -10000)
                        layer_zoom.on_zoom((distance - last_zoom_distance) / 100,last_average_x, last_average_y);
                    last_zoom_distance = distance;
                }
            }else {
                // A single finger after a pinch ends the zoom, which may start the snap-back
                // animations.
                if(layer_zoom != null){
                    down_x = touch_x; down_y = touch_y;
                    layer_zoom.on_zoom_over();
                    layer_zoom = null;
                }
                float move_x = touch_x - down_x,move_y = touch_y - down_y;
                down_x = touch_x; down_y = touch_y;
                // The focused layer gets the move first; true means it used the move, and the page
                // stays still. Once it returns false the layer loses focus for the rest of the
                // gesture and the pages follow the finger.
                if(layer_focus != null){
                    boolean reach = layer_focus.on_move(move_x,move_y);
                    if(reach)    return true;
                    layer_focus = null;
                }
                offset += move_x;
                if(listener_monopoly != null){
                    monopoly_x += move_x;
                    monopoly_y += move_y;
                    float monopoly_abs_x = Math.abs(monopoly_x),monopoly_abs_y = Math.abs(monopoly_y);
                    // More than 12 pixels of vertical travel that also exceeds the horizontal
                    // travel hands the gesture back to the listener.
                    if(monopoly_abs_y > 12 && monopoly_abs_y > monopoly_abs_x) listener_monopoly.on_discard_event();
                }
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            if(listener_monopoly != null) listener_monopoly.on_discard_event();
            if(can_auto_loop) handler.sendEmptyMessage(1001);
            if(layer_zoom != null){
                layer_zoom.on_zoom_over();
                layer_zoom = null;
            }
            tracker.addMovement(event);
            // Velocity is in pixels per second, capped at the system's maximum fling velocity.
            tracker.computeCurrentVelocity(1000, Maximum_Velocity);
            float velocity_x = tracker.getXVelocity(),velocity_y = tracker.getYVelocity();
            if(layer_focus != null){
                // True means the release was used for a delete or a zoomed-image fling, so the
                // pages do not settle.
                boolean reach = layer_focus.on_up(touch_x - layer_focus.x,touch_y - layer_focus.y,velocity_x,velocity_y);
                if(reach)   return true;
            }
            // A fast swipe animates to the next or previous page; otherwise the offset snaps to
            // the nearest page.
            boolean fly = layer_go_fly(velocity_x,velocity_y);
            if(!fly)    layer_go_back();
            layer_focus = null;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if(page_count <= 0) return;
        canvas.drawColor(Color.WHITE);
        if(anim_window.have_next()){
            // get_next returns a step to add, not a position; when the animation ends, offset is
            // set exactly to its target so rounding leaves no gap.
            offset += anim_window.get_next();
            if(!anim_window.have_next()) offset = anim_window.to;
            invalidate();
        }
        // While deleting, the neighbour slides sideways to x 0 and the deleted page drops by
        // window_height over 600 ms. CLAnimationXY.have_next computes the next step, so it is
        // called once per frame.
        if(can_delete && on_deleting){
            if(anim_delete.have_next()){
                if(layer_delete_secondary != null){
                    layer_delete_secondary.x = layer_delete_secondary.x + anim_delete.get_next_x();
                    canvas.save();
                    canvas.translate(layer_delete_secondary.x,layer_delete_secondary.y);
                    if(canvas.clipRect(0,0,layer_delete_secondary.width,layer_delete_secondary.height))
                        layer_delete_secondary.on_draw(canvas);
                    canvas.restore();
                }
                if(layer_delete_main != null){
                    layer_delete_main.y = layer_delete_main.y + anim_delete.get_next_y();
                    canvas.save();
                    canvas.translate(layer_delete_main.x,layer_delete_main.y);
                    if(canvas.clipRect(0,0,layer_delete_main.width,layer_delete_main.height))
                        layer_delete_main.on_draw(canvas);
                    canvas.restore();
                }
                invalidate();
            }else {
                // When the delete animation ends, the item is removed and the same index, limited
                // to the new last page, is bound to layer_one with zero offset.
                layer_one.y = layer_one.x = layer_two.y = layer_two.x = 0;
                offset = 0; on_deleting = false;
                int index = layer_delete_main.page_index;
                on_delete_over(index);
                if(page_count > 0){
                    if(index >= page_count - 1) index = page_count - 1;
                    layer_one.in_page(index);
                    layer_two.reset();
                    in_page = index;
                    canvas.save();
                    layer_one.x = offset;
                    canvas.translate(layer_one.x,layer_one.y);
                    if(canvas.clipRect(0,0,layer_one.width,layer_one.height))   layer_one.on_draw(canvas);
                    canvas.restore();
                }
            }
            return;
        }
        int page_before = in_page;
        // A drag past a full width moves in_page by one and keeps the remainder. For width 1000 an
        // offset of -1030 gives in_page + 1 and offset -30, since Java's % keeps the sign.
        if (offset >= window_width) {
            in_page -= 1; offset = offset % window_width;
        } else if (offset <= -window_width) {
            in_page += 1; offset = offset % window_width;
        }
        //paint layer one && layer two . attention -> layer two will not paint on the first and last page if don't loop .
        if(can_loop && page_count != 1){
            //loop set
            if(can_loop){
                if (in_page < 0) {
                    in_page = page_count - 1;
                } else if (in_page > page_count - 1) {
                    in_page = 0;
                }
            }
        }else {
            //no loop
            if ((in_page == 0 && offset > 0) || (in_page == page_count - 1 && offset < 0)) {
                offset = 0;
            }
        }
        //layer one
        canvas.save();
        layer_one.x = offset;
        canvas.translate(layer_one.x,layer_one.y);
        if(canvas.clipRect(0,0,layer_one.width,layer_one.height)) {
            // Wrapping here covers an in_page that the branch above has not limited.
            int inpage = in_page;
            if(inpage < 0) inpage = page_count -1;
            else if(inpage > page_count - 1) inpage = 0;
            if(layer_one.page_index != inpage)
                layer_one.in_page(inpage);
            layer_one.on_draw(canvas);
        }
        canvas.restore();
        //layer two
        canvas.save();
        // Positive offset puts layer_two to the left showing the previous page, otherwise to the
        // right showing the next. For width 1000 and offset 300, layer_two.x is -700.
        layer_two.x = (offset >= 0) ? offset - window_width : offset + window_width;
        canvas.translate(layer_two.x,layer_two.y);
        if(canvas.clipRect(0,0,layer_two.width,layer_two.height)) {
            int inpage = 0;
            if(offset >= 0) inpage = in_page - 1;
            else inpage = in_page + 1;
            if(inpage < 0) inpage = page_count - 1;
            else if(inpage > page_count - 1) inpage = 0;
            if(layer_two.page_index != inpage)
                layer_two.in_page(inpage);
            layer_two.on_draw(canvas);
        }
        canvas.restore();
        // on_page_change fires whenever in_page differs from its value at the start of this frame,
        // including after a wrap.
        if(listener_eventer != null && page_before != in_page) listener_eventer.on_page_change(in_page);
        // A drag of half a width or more counts the neighbour as current. For width 1000 an offset
        // of 600 gives in_page - 1, and an offset of -600 gives in_page + 1.
        int crt = -1;
        if(offset >= window_width / 2) crt = in_page - 1;
        else if(offset < window_width / 2 && offset > - window_width / 2) crt = in_page;
        else if(offset <= - window_width / 2) crt = in_page + 1;
        if(crt < 0)  crt += page_count;
        else if(crt > page_count - 1) crt = page_count - crt;
        if(crt_page != crt) crt_page = crt;
        if(page_number_type == Type_Page_Number_Digit || page_number_type == Type_Page_Number_Point)
            window_draw_page_number(canvas);
    }

    private float text_height = -1;
    private RectF rect_page = new RectF();

    private void window_draw_page_number(Canvas canvas) {
        // Dots are drawn only for the point style with 12 pages or fewer; any other case draws a
        // "current/total" label in a rounded box at the bottom centre.
        if(page_number_type == Type_Page_Number_Point && page_count <= 12){
            // n dots with a gap of c_r between them take (2n - 1) * c_r. For 3 pages that is 5 *
            // c_r, centred by x.
            float width_point_total = c_r * (page_count * 2 - 1);
            float x = (window_width - width_point_total) / 2;
            main_paint.setColor(0x33000000);
            canvas.drawRect(0,getHeight() - c_r * 3,window_width,window_height,main_paint);
            float y = window_height - 1.2f * c_r - 2;
            for (int i = 0,z = 0; i < page_count * 2 - 1; i += 2,z++) {
                if(z == crt_page){
                    main_paint.setColor(0xff5190d7);
                }else {
                    main_paint.setColor(0xffaaaaaa);
                }
                canvas.drawCircle(x + i * c_r + c_r / 2, y, c_r / 2,main_paint);
            }
        }else {
            String str_page_ = (crt_page + 1) + "/" + page_count;
            float width_str_page = main_paint.measureText(str_page_);
            main_paint.setColor(0x66000000);
            float center = window_width  / 2;
            // The font height is measured once and kept, since the text size does not change after
            // construction.
            if(text_height == -1)   text_height = CL.GetFontHeight(main_paint);
            float top = window_height - text_height - 8;
            rect_page.set(center - width_str_page / 2 - 16, top - 6, center + width_str_page / 2 + 16, top + text_height + 6);
            canvas.drawRoundRect(rect_page,16,16,main_paint);
            main_paint.setColor(Color.WHITE);
            canvas.drawText(str_page_,center, top + text_height,main_paint);
        }
    }

    /**
     * Flings only when looping, or when the drag is not past a non-looping edge. Speeds beyond
     * 1500 pixels per second move toward the next page (left) or the previous page (right), taking
     * 600 ms per full width of remaining travel: for width 1000 and offset -400 a left fling goes
     * to -1000 in 360 ms. False means the swipe was too slow or hit an edge (offset then reset),
     * and the caller snaps instead.
     */
    private boolean layer_go_fly(float velocity_x,float velocity_y){
        if((can_loop && page_count != 1) || !((in_page == 0 && offset > 0) || (in_page == page_count - 1 && offset < 0))){
            if(velocity_x < -1500){
                if(offset > 0){
                    anim_window.reset_data(offset,0,(int)(offset / window_width * 600));
                }else if(offset < 0){
                    anim_window.reset_data(offset,-window_width,(int)((window_width + offset) / window_width * 600));
                }
            }else if(velocity_x > 1500){
                if(offset > 0){
                    anim_window.reset_data(offset,window_width,(int)((window_width - offset) / window_width * 600));
                }else if(offset < 0){
                    anim_window.reset_data(offset,0,(int)(- offset / window_width * 600));
                }
            }else {
                return false;
            }
        }else{
            offset = 0;
            return false;
        }
        return true;
    }

    /**
     * Snaps to whichever of -width, 0 or +width is nearest, using the same 600 ms per full width.
     * An offset within 3 pixels of zero is set to zero with no animation.
     */
    private void layer_go_back(){
        if(offset >= window_width / 2){
            anim_window.reset_data(offset,window_width,(int)((window_width - offset) / window_width * 600));
        }else if(offset > -window_width / 2 && offset < window_width / 2){
            if(Math.abs(offset) < 3) offset = 0;
            else if(offset > 0){
                anim_window.reset_data(offset,0,(int)(offset / window_width * 600));
            }else if(offset < 0){
                anim_window.reset_data(offset,0,(int)(- offset / window_width * 600));
            }
        }else if(offset <= -window_width / 2){
            anim_window.reset_data(offset,-window_width,(int)((window_width + offset) / window_width * 600));
        }
    }

    /**
     * Runs on the main looper so page state changes on the UI thread. 1001 schedules 1002 after 5
     * seconds, 1002 advances one page, 1003 pauses and 1004 resumes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1001){
                handler.sendEmptyMessageDelayed(1002,5000);
            }else if(msg.what == 1002){
                layer_go_auto_fly();
            }else if(msg.what == 1003){  //pause
                // Pause remembers the page, makes the view inert through page_count -1, stops
                // animations and the loader, and frees every bitmap while keeping datas.
                last_in_page = in_page;
                page_count = -1;
                offset = 0;
                in_page = 0;
                crt_page = 0;
                //handler stop
                handler.removeMessages(1001);
                handler.removeMessages(1002);
                //anim stop
                anim_window.stop();
                anim_delete.stop();
                //layer reset
                layer_one.reset();
                layer_two.reset();
                //thread stop
                thread_loader.stop_load();
                thread_loader.clear_all_resource(datas);
            }else if(msg.what == 1004){  //resume
                // Resume counts pages from datas again. The layers were reset at pause, so the
                // next draw rebinds them and queues decodes.
                page_count = datas.size();
                in_page = last_in_page;
                crt_page = last_in_page;
                if(can_auto_loop) handler.sendEmptyMessage(1001);
                invalidate();
            }
        }
    };

    /**
     * With looping, each call slides one page to the right-hand side's next page over 400 ms.
     * Without looping, it moves back and forth, turning at the last and first pages. A slide
     * starts only while offset is zero, so a drag or a running slide is not disturbed. Sending
     * 1001 again repeats this every 5 seconds; with one page or none the messages are cancelled.
     */
    private void layer_go_auto_fly(){
        if(can_loop && page_count > 1){
            if(offset == 0){
                anim_window.reset_data(0,-window_width,400);
                invalidate();
            }
            handler.sendEmptyMessage(1001);
        }else if(!can_loop && page_count > 1){
            if(offset == 0){
                if(auto_move_right){
                    if(crt_page >= page_count - 1) auto_move_right = false;
                }else {
                    if(crt_page <= 0) auto_move_right = true;
                }
                if(auto_move_right)
                    anim_window.reset_data(offset,-window_width,400);
                else
                    anim_window.reset_data(offset,window_width,400);
                invalidate();
            }
            handler.sendEmptyMessage(1001);
        }else {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
        }
    }

    /**
     * The next page slides in if there is one, otherwise the previous page. The secondary layer is
     * placed one window width to that side, and anim_delete carries its x to 0 while the deleted
     * page's y grows by window_height. With a single page there is no neighbour, and only the drop
     * is animated.
     */
    private void delete_layer(Layer layer){
        on_deleting = true;
        layer_delete_main = layer;
        layer_delete_secondary = (layer_delete_main == layer_one) ? layer_two : layer_one;
        int page = layer_delete_main.page_index + 1;
        if(page > page_count - 1){
            page = layer_delete_main.page_index - 1;
        }
        if(page >= 0){
            layer_delete_secondary.in_page(page);
            layer_delete_secondary.x = layer_delete_main.x + (page > layer_delete_main.page_index ? window_width : -window_width);
            anim_delete.reset_data(layer_delete_secondary.x,0,0,window_height ,600);
        }else {
            layer_delete_secondary = null;
            anim_delete.reset_data(0,0,0,window_height ,600);
        }
    }

    /**
     * Removes the page, lets the loader release its bitmaps, updates page_count, and reports
     * on_data_delete followed by on_data_empty when nothing is left.
     */
    private void on_delete_over(int index){
        thread_loader.delete_load(datas.remove(index));
        page_count = datas.size();
        if(listener_eventer != null)
            listener_eventer.on_data_delete(index);
        if(page_count == 0){
            if(listener_eventer != null)
                listener_eventer.on_data_empty();
        }
    }

    /**
     * Called on the loader thread; each layer checks whether it shows this item and requests a
     * redraw.
     */
    private void update_by_loader(LayerData data){
        layer_one.update_layer_data(data);
        layer_two.update_layer_data(data);
    }

    private void update_by_downloader(LayerData data){
        layer_one.update_layer_data(data);
        layer_two.update_layer_data(data);
    }

    /**
     * Called for every downloaded chunk; a redraw is requested only when a visible layer shows the
     * item.
     */
    private void update_download_scale(LayerData data){
        if(layer_one.crt_data != null && layer_one.crt_data == data){
            postInvalidate();
        }else if(layer_two.crt_data != null && layer_two.crt_data == data){
            postInvalidate();
        }
    }

    /**
     * One full-window pane that draws a single LayerData. It owns the per-page gestures: click and
     * delete-button hit detection, pinch zoom around a focal point, panning a zoomed image, and a
     * decelerating fling.
     */
    private class Layer{

        private LayerData crt_data;
        /**
         * page_index -1 means unbound; draw() rebinds a layer whenever its index differs from the
         * wanted page.
         */
        private int width,height,page_index = -1;
        private float x,y,touch_down_x,touch_down_y;
        private float move_offset_x,move_offset_y;
        private boolean touch_in_delete = false;
        private boolean touch_in_click = false;
        private Paint paint;

        private CLAnimationDecelerate anim_deceler = new CLAnimationDecelerate();

        //waiting
        private float ball_d, ball_r;
        /**
         * The waiting ring's extra radius swings between ball_r and ball_d by 0.5 pixel per frame;
         * ball_d and ball_r get their values inside this initializer.
         */
        private float ball_zoom = ball_r = (ball_d = CL.DipToPix(cc,10)) / 2;
        private float ball_step = 0.5f;
        private final float ui_delete_radius = CL.DipToPix(cc,16);
        /**
         * Fling velocity is divided by this to give the first per-frame step of the deceleration.
         */
        private final float ctm_velocity = CL.GetDensity(cc) * 30;

        public Layer() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(CL.SpToPix(cc,16));
            paint.setTextAlign(Paint.Align.CENTER);
        }

        /**
         * Stops any fling in progress and marks the press as a possible click, and as a possible
         * delete when it lands on the delete button.
         */
        public void on_down(float x,float y){
            if(anim_deceler.hava_next()){
                anim_deceler.stop();
            }
            move_offset_x = move_offset_y = 0;
            touch_down_x = x;
            touch_down_y = y;
            if(can_delete && whether_touch_in_delete(touch_down_x,touch_down_y)){
                touch_in_delete = true;
            }else {
                touch_in_delete = false;
            }
            touch_in_click = true;
        }

        /**
         * While snap-back animations run, the move is used up. Movement totalling under 5 pixels
         * on both axes is also used up, so a tap does not drag the page. Larger movement cancels
         * click and delete. The result is then true only if a zoomed image panned horizontally
         * without reaching an edge.
         */
        public boolean on_move(float move_x,float move_y){
            if(crt_data == null) return false;
            if(crt_data.anim_back.have_next() || crt_data.anim_back_zoom.have_next() || crt_data.anim_suit.have_next()) return true;
            //small accumulated moves still count as a click
            move_offset_x += move_x; move_offset_y += move_y;
            boolean deal_touch_click = false;
            if(Math.abs(move_offset_x) < 5 && Math.abs(move_offset_y) < 5){
                deal_touch_click = true;
            }else {
                //only move > 5 means that do not touch in delete or click
                touch_in_delete = touch_in_click = false;
            }
            boolean deal_bitmap_move = process_bitmap_move(move_x,move_y);
            if(deal_touch_click || deal_bitmap_move) return true;
            return false;
        }

        /**
         * A delete needs both the press and the release inside the button. A click returns false
         * so the caller still settles the page offset. Otherwise a zoomed image may start a fling.
         */
        public boolean on_up(float x,float y,float velocity_x,float velocity_y){
            if(crt_data == null) return false;
            if(can_delete && touch_in_delete && whether_touch_in_delete(x,y)){
                delete_layer(this);
                return true;
            }
            if(touch_in_click){
                if(listener_eventer != null) listener_eventer.on_item_click(page_index,crt_data.data);
                touch_in_click = false;
                return false;
            }
            return process_bitmap_fly(velocity_x,velocity_y);
        }

        /**
         * Zoom is limited to 0.6..8, and the point under the fingers stays fixed. Example: rect
         * left 0, focal x 200, zoom 1 going to 1.5 gives x = 200 / 1 * 1.5 = 300, so left becomes
         * 200 - 300 = -100 and image point 200 is still at screen x 200.
         */
        public void on_zoom(float dis,int zoom_x,int zoom_y){
            touch_in_click = false;
            if(crt_data == null || crt_data.rect_bitmap == null) return;
            if(crt_data.anim_back.have_next() || crt_data.anim_back_zoom.have_next() || crt_data.anim_suit.have_next()) return;
            float past_zoom = crt_data.zoom;
            crt_data.zoom += dis;
            if(crt_data.zoom < 0.6f){
                crt_data.zoom = 0.6f;
            }else if(crt_data.zoom > 8){
                crt_data.zoom = 8;
            }
            float stand_x = zoom_x - crt_data.rect_bitmap.left, stand_y = zoom_y - crt_data.rect_bitmap.top;
            float x = stand_x / past_zoom * crt_data.zoom, y = stand_y / past_zoom * crt_data.zoom;
            float width = crt_data.bitmap_width * crt_data.zoom,height = crt_data.bitmap_height * crt_data.zoom;
            crt_data.rect_bitmap.set(zoom_x - x,zoom_y - y, zoom_x - x + width, zoom_y - y + height);
        }

        /**
         * Below zoom 1 the image animates back to zoom 1, centred, over 180 ms. Above 1, a side
         * wider than the window is pulled so no gap shows at its edges, and a side narrower than
         * the window is centred. When neither side is wider than the window, nothing is animated.
         */
        public void on_zoom_over() {
            if(crt_data == null || crt_data.rect_bitmap == null) return;
            if(crt_data.anim_back.have_next() || crt_data.anim_back_zoom.have_next() || crt_data.anim_suit.have_next()) return;
            if(crt_data.zoom < 1){
                float x = (width - crt_data.bitmap_width) / 2, y = (height - crt_data.bitmap_height) / 2;
                crt_data.anim_back.reset_data(crt_data.rect_bitmap.left,x,crt_data.rect_bitmap.top,y,180);
                crt_data.anim_back_zoom.reset_data(crt_data.zoom,1,180);
                return;
            }
            if(crt_data.zoom > 1) {
                float x = crt_data.rect_bitmap.left, y = crt_data.rect_bitmap.top;
                float current_bitmap_width = crt_data.rect_bitmap.width(), current_bitmap_height = crt_data.rect_bitmap.height();
                if(current_bitmap_width > width && current_bitmap_height > height){
                    boolean deal = false;
                    if(x > 0){x = 0;deal = true;}
                    else if(x + current_bitmap_width < width){x = width - current_bitmap_width;deal = true;}
                    if(y > 0){y = 0;deal = true;}
                    else if(y + current_bitmap_height < height){y = height - current_bitmap_height;deal = true;}
                    if(deal)
                        crt_data.anim_suit.reset_data(crt_data.rect_bitmap.left,x,crt_data.rect_bitmap.top,y,180);
                }else if(current_bitmap_width > width && current_bitmap_height < height) {
                    y = (height - current_bitmap_height) / 2;
                    if(x > 0){x = 0;}
                    else if(x + current_bitmap_width < width){x = width - current_bitmap_width;}
                    crt_data.anim_suit.reset_data(crt_data.rect_bitmap.left,x,crt_data.rect_bitmap.top,y,180);
                }else if(current_bitmap_width < width && current_bitmap_height > height){
                    x = (width - current_bitmap_width) / 2;
                    if(y > 0){y = 0;}
                    else if(y + current_bitmap_height < height){y = height - current_bitmap_height;}
                    crt_data.anim_suit.reset_data(crt_data.rect_bitmap.left,x,crt_data.rect_bitmap.top,y,180);
                }
            }
        }

        public void on_draw(Canvas canvas) {
            if(crt_data != null){
                // States 0, 1 and 2 draw the thumbnail with a waiting ring, 3 the full image, 4
                // the thumbnail with a percentage; state 5 draws no image, only the delete button.
                if(crt_data.state == 0 || crt_data.state == 1 || crt_data.state == 2){
                    draw_bitmap_thum(canvas);
                    draw_waiting(canvas);
                }else if(crt_data.state == 3){
                    draw_bitmap(canvas);
                }else if(crt_data.state == 4){
                    draw_bitmap_thum(canvas);
                    // Downloaded bytes over Content-Length, as a whole percent.
                    int percent = (int) (((float)crt_data.download_scale / (float)crt_data.download_file_size) * 100);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // fontMetrics.top is negative, so -top - bottom is a positive text height; the
                    // grey disc is 1.8 times that.
                    float radius = (-fontMetrics.top - fontMetrics.bottom) * 1.8f;
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(width / 2,height / 2,radius,paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(percent + "%",width / 2,height / 2 + (-fontMetrics.top - fontMetrics.bottom) / 2,paint);
                }
            }
            if(can_delete) draw_delete(canvas);
        }

        public void on_window_size_change(int width,int height){
            this.width = width;
            this.height = height;
        }

        /**
         * Binds the page and asks the loader to queue it with its neighbours.
         */
        public void in_page(int page){
            page_index = page;
            crt_data = datas.get(page_index);
            thread_loader.add_load(crt_data);
        }

        public void update_layer_data(LayerData update_data){
            if(crt_data != null && crt_data == update_data){
                postInvalidate();
                //download over, load the downloaded image
                if(update_data.state == 5) thread_loader.add_load(crt_data);
            }
        }

        /**
         * Stops the item's zoom animations and unbinds the layer, so the next draw binds a page
         * again through in_page.
         */
        public void reset(){
            page_index = -1;
            if(crt_data != null){
                crt_data.anim_back.stop();
                crt_data.anim_back_zoom.stop();
                crt_data.anim_suit.stop();
                crt_data = null;
            }
        }

        /**
         * The delete button is a square of side 2 * ui_delete_radius, one radius below the top and
         * one radius in from the right edge, the same box draw_delete paints.
         */
        private boolean whether_touch_in_delete(float x,float y){
            float delete_left = width - ui_delete_radius * 3,delete_right = delete_left + ui_delete_radius * 2;
            float delete_top = ui_delete_radius,delete_bottom = delete_top + ui_delete_radius * 2;
            return x > delete_left && x < delete_right && y > delete_top && y < delete_bottom;
        }

        private void draw_waiting(Canvas canvas){
            if(ball_zoom > ball_d)   ball_step = -0.5f;
            else if(ball_zoom <= ball_r)      ball_step = 0.5f;
            ball_zoom += ball_step;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.RED);
            canvas.drawCircle(width / 2,height / 2,ball_r + ball_zoom,paint);
            // Requests another frame so the ring keeps pulsing while the page waits for an image.
            CLImager.this.postInvalidate();
        }

        private void draw_delete(Canvas canvas){
            canvas.save();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            float r = ui_delete_radius;
            float delete_left = width - ui_delete_radius * 3,delete_right = delete_left + ui_delete_radius * 2;
            float delete_top = ui_delete_radius,delete_bottom = delete_top + ui_delete_radius * 2;
            canvas.drawCircle(delete_left + r,delete_top + r, r,paint);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            r = ui_delete_radius / 2;
            canvas.drawLine(delete_left + r,delete_top + r,delete_right - r,delete_bottom - r,paint);
            canvas.drawLine(delete_right - r,delete_top + r,delete_left + r,delete_bottom - r,paint);
            canvas.restore();
        }

        /**
         * The fit rectangle is computed once per item and cleared in onSizeChanged. Type_Center
         * uses the smaller scale so the whole image shows; any other type uses the larger so it
         * fills the pane and is clipped. For a 1000x2000 pane and a 500x500 bitmap the rates are 2
         * and 4: centre mode gives a 1000x1000 box at top 500, full mode gives 2000x2000 at left
         * -500.
         */
        private void draw_bitmap_thum(Canvas canvas){
            Bitmap bitmap = crt_data.bitmap_thum;
            if(bitmap != null){
                if(crt_data.rect_bitmap_thum == null){
                    crt_data.rect_bitmap_thum = new RectF();
                    float rate_x = (float)width / (float)bitmap.getWidth();
                    float rate_y = (float)height / (float)bitmap.getHeight();
                    if(image_draw_type == Type_Center ? !(rate_x < rate_y) : !(rate_x > rate_y)) rate_x = rate_y;
                    rate_y = rate_x;
                    float left = (width - bitmap.getWidth() * rate_x) / 2,top = (height - bitmap.getHeight() * rate_y) / 2;
                    crt_data.rect_bitmap_thum.set(left,top, left + bitmap.getWidth() * rate_x, top + bitmap.getHeight() * rate_y);
                }
                canvas.drawBitmap(bitmap,null, crt_data.rect_bitmap_thum,paint);
            }
        }

        private void draw_bitmap(Canvas canvas){
            Bitmap bitmap = crt_data.bitmap_image;
            if(bitmap != null){
                // The first full-image draw also records the fitted size as the zoom-1 size and
                // sets zoom to 1; on_zoom and on_zoom_over depend on these values.
                if(crt_data.rect_bitmap == null){
                    crt_data.rect_bitmap = new RectF();
                    float rate_x = (float)width / (float)bitmap.getWidth();
                    float rate_y = (float)height / (float)bitmap.getHeight();
                    if(image_draw_type == Type_Center ? !(rate_x < rate_y) : !(rate_x > rate_y)) rate_x = rate_y;
                    rate_y = rate_x;
                    float left = (width - bitmap.getWidth() * rate_x) / 2,top = (height - bitmap.getHeight() * rate_y) / 2;
                    crt_data.rect_bitmap.set(left,top, left + bitmap.getWidth() * rate_x, top + bitmap.getHeight() * rate_y);
                    crt_data.bitmap_width = crt_data.rect_bitmap.width();
                    crt_data.bitmap_height = crt_data.rect_bitmap.height();
                    crt_data.zoom = 1;
                }
                //处理归位操作
                if(crt_data.anim_back.have_next()){
                    float dx = crt_data.anim_back.get_next_x(), dy = crt_data.anim_back.get_next_y();
                    crt_data.rect_bitmap.left += dx;
                    crt_data.rect_bitmap.top += dy;
                    if(!crt_data.anim_back.have_next()){
                        crt_data.rect_bitmap.left = crt_data.anim_back.to_x;
                        crt_data.rect_bitmap.top = crt_data.anim_back.to_y;
                    }
                    invalidate();
                }
                // The zoom animation grows right and bottom from the current top-left, while
                // anim_back moves that corner, so together they return the image to its centred
                // zoom-1 box.
                if(crt_data.anim_back_zoom.have_next()){
                    crt_data.zoom += crt_data.anim_back_zoom.get_next();
                    float left = crt_data.rect_bitmap.left, top = crt_data.rect_bitmap.top;
                    crt_data.rect_bitmap.right = left + crt_data.bitmap_width * crt_data.zoom;
                    crt_data.rect_bitmap.bottom = top + crt_data.bitmap_height * crt_data.zoom;
                    if(!crt_data.anim_back_zoom.have_next()){
                        crt_data.zoom = crt_data.anim_back_zoom.to;
                        left = crt_data.rect_bitmap.left;
                        top = crt_data.rect_bitmap.top;
                        crt_data.rect_bitmap.right = left + crt_data.bitmap_width * crt_data.zoom;
                        crt_data.rect_bitmap.bottom = top + crt_data.bitmap_height * crt_data.zoom;
                    }
                    invalidate();
                }
                if(crt_data.anim_suit.have_next()){
                    float x = crt_data.rect_bitmap.left + crt_data.anim_suit.get_next_x(), y = crt_data.rect_bitmap.top + crt_data.anim_suit.get_next_y();
                    crt_data.rect_bitmap.set(x,y,x + crt_data.rect_bitmap.width(),y + crt_data.rect_bitmap.height());
                    if(!crt_data.anim_suit.have_next()){
                        x = crt_data.anim_suit.to_x;
                        y = crt_data.anim_suit.to_y;
                        crt_data.rect_bitmap.set(x,y,x + crt_data.rect_bitmap.width(),y + crt_data.rect_bitmap.height());
                    }
                    invalidate();
                }
                // Each fling step moves the image by a shrinking amount and is clamped so no gap
                // opens on a side wider than the window; the fling stops once the image fits the
                // window both ways.
                if(anim_deceler.hava_next()){
                    float left = crt_data.rect_bitmap.left + anim_deceler.get_next_x(), top = crt_data.rect_bitmap.top + anim_deceler.get_next_y();
                    if(crt_data.rect_bitmap.width() > width && crt_data.rect_bitmap.height() > height){
                        //两方向可动
                        if(left > 0){
                            left = 0;
                        } else if(left + crt_data.rect_bitmap.width() < width) left = width - crt_data.rect_bitmap.width();

                        if(top > 0){
                            top = 0;
                        } else if(top + crt_data.rect_bitmap.height() < height) top = height - crt_data.rect_bitmap.height();
                        crt_data.rect_bitmap.set(left,top,left + crt_data.rect_bitmap.width(),top + crt_data.rect_bitmap.height());
                    }else if(crt_data.rect_bitmap.width() > width && crt_data.rect_bitmap.height() <= height){
                        if(left > 0){
                            left = 0;
                        } else if(left + crt_data.rect_bitmap.width() < width) left = width - crt_data.rect_bitmap.width();

                        crt_data.rect_bitmap.set(left,crt_data.rect_bitmap.top,left + crt_data.rect_bitmap.width(),crt_data.rect_bitmap.top  + crt_data.rect_bitmap.height());
                    }else if(crt_data.rect_bitmap.width() <= width && crt_data.rect_bitmap.height() > height){
                        if(top > 0){
                            top = 0;
                        } else if(top + crt_data.rect_bitmap.height() < height) top = height - crt_data.rect_bitmap.height();

                        crt_data.rect_bitmap.set(crt_data.rect_bitmap.left,top,crt_data.rect_bitmap.left  + crt_data.rect_bitmap.width(),top + crt_data.rect_bitmap.height());
                    }else {
                        anim_deceler.stop();
                    }
                    invalidate();
                }
                canvas.drawBitmap(bitmap,null, crt_data.rect_bitmap,paint);
            }
        }

        //true when the bitmap took the horizontal move without reaching an edge
        private boolean process_bitmap_move(float move_x, float move_y){
            // Vertical panning also moves the image, but only horizontal movement inside the edges
            // makes the result true, so a horizontal drag that hits an edge passes on to page
            // swiping.
            boolean move_deal = false;
            if(crt_data.rect_bitmap != null){
                if(crt_data.zoom > 1){
                    boolean deal_x = false,deal_y = false;
                    float left = crt_data.rect_bitmap.left, top = crt_data.rect_bitmap.top;
                    float width = crt_data.rect_bitmap.width(),height = crt_data.rect_bitmap.height();
                    // A zoomed image that still fits inside the pane has nothing to pan.
                    if(width <= this.width && height <= this.height) return false;
                    if(width > this.width ) {
                        deal_x = true;
                        left += move_x;
                        if(left > 0){
                            left = 0;
                        }else if(left + width < this.width) {
                            left = this.width - width ;
                        }else {
                            move_deal = true;
                        }
                    }
                    if(height > this.height) {
                        deal_y = true;
                        top += move_y;
                        if(top > 0){
                            top = 0;
                        }else if(top + height < this.height) {
                            top = this.height - height;
                        }
                    }
                    if(deal_x || deal_y) crt_data.rect_bitmap.set(left, top, left + width, top + height);
                }
            }
            return move_deal;
        }

        /**
         * Above zoom 1 the release is used up even without a fling, so a zoomed image keeps its
         * page. A fling starts when either scaled velocity exceeds 5.
         */
        private boolean process_bitmap_fly(float velocity_x,float velocity_y){
            if(crt_data == null || crt_data.rect_bitmap == null) return false;
            if(crt_data.zoom <= 1) return false;
            if(crt_data.anim_back.have_next() || crt_data.anim_back_zoom.have_next() || crt_data.anim_suit.have_next()) return false;
            float move_x = velocity_x / ctm_velocity;
            float move_y = velocity_y / ctm_velocity;
            if(Math.abs(move_x) > 5 || Math.abs(move_y) > 5){
                anim_deceler.reset(move_x,move_y);
            }
            return true;
        }
    }

    /**
     * Per-page record shared by the UI and both workers. state: 0 nothing loaded, 1 queued for
     * decode, 2 thumbnail, 3 full image, 4 downloading, 5 downloaded and awaiting decode.
     */
    private class LayerData{

        public DataItem data;
        public Bitmap bitmap_thum,bitmap_image;
        public RectF rect_bitmap,rect_bitmap_thum;
        public int state = 0;
        public float zoom = -1,bitmap_width,bitmap_height;//just for layer_data -> bitmap
        /**
         * Download progress: Content-Length in bytes, or -1 before the first download, and bytes
         * received so far.
         */
        public int download_file_size = -1;
        public int download_scale;

        private CLAnimationXY anim_back = new CLAnimationXY();//just for layer_data -> bitmap
        private CLAnimation anim_back_zoom = new CLAnimation();
        private CLAnimationXY anim_suit = new CLAnimationXY();
    }

    /**
     * Frees everything from the previous list, then builds one LayerData per item and starts on
     * inpage_. A null list leaves the view empty with page_count -1.
     */
    public void set_data(ArrayList<DataItem> items, int inpage_){
        reset();
        if(items != null) {
            datas = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                LayerData data = new LayerData();
                data.data = items.get(i);
                datas.add(data);
            }
            page_count = datas.size();
            in_page = inpage_;
            crt_page = inpage_;
            if(can_auto_loop)   handler.sendEmptyMessage(1001);
        }
        postInvalidate();
    }

    public void set_loop(boolean loop){
        can_loop = loop;
    }

    /**
     * Turning auto-loop on starts the 5-second cycle at once; turning it off cancels pending
     * steps.
     */
    public void set_auto_loop(boolean auto_loop){
        this.can_auto_loop = auto_loop;
        if(auto_loop)   handler.sendEmptyMessage(1001);
        else            {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
        }
    }

    public void set_can_zoom(boolean can_zoom){
        this.can_zoom = can_zoom;
    }

    public void set_can_delete(boolean can_delete){
        this.can_delete = can_delete;
    }

    public void set_show_page_number(int type){
        page_number_type = type;
    }

    public void set_image_type(int type){
        image_draw_type = type;
    }

    public void set_listen_eventer(OnEventer eventer){
        listener_eventer = eventer;
    }

    /**
     * Pause and resume are posted to the Handler, so they take effect later on the main thread;
     * both do nothing before set_data.
     */
    public void set_pause(){
        if(datas != null) if(handler != null) handler.sendEmptyMessage(1003);
    }

    public void set_resume(){
        if(datas != null) if(handler != null) handler.sendEmptyMessage(1004);
    }

    public void set_listen_monopoly(OnMonopolyTouchEvent event){
        listener_monopoly = event;
    }


    /**
     * Clears page state, animations, both layers and all bitmaps and drops the list; the worker
     * threads keep running.
     */
    private void reset() {
        page_count = -1;
        offset = 0;
        in_page = 0;
        crt_page = 0;
        //handler stop
        handler.removeMessages(1001);
        handler.removeMessages(1002);
        //anim stop
        anim_window.stop();
        anim_delete.stop();
        //layer reset
        layer_one.reset();
        layer_two.reset();
        thread_loader.stop_load();
        thread_loader.clear_all_resource(datas);
        datas = null;
    }

    /**
     * Ends both worker threads after reset(); the view cannot load images afterwards.
     */
    public void exit(){
        reset();
        thread_loader.exit();
        thread_downloader.exit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        window_width = w;
        window_height = h;
        layer_one.on_window_size_change(window_width, window_height);
        layer_two.on_window_size_change(window_width,window_height);
        layer_one.reset();
        layer_two.reset();
        if (datas != null)
            for (int i = 0; i < datas.size(); i++) {
                LayerData layer_data = datas.get(i);
                layer_data.anim_back.stop(); layer_data.anim_back_zoom.stop(); layer_data.anim_suit.stop();
                layer_data.rect_bitmap = null; layer_data.rect_bitmap_thum = null;
            }
    }

    /**
     * file_path is file_dir/file_name, or file_name alone when there is no directory; the loader
     * reads file_path, and the downloader needs name, directory and URL together.
     */
    public static class DataItem{
        private String path_thum;
        private String file_dir,file_name,file_url;
        private String file_path;
        public DataItem(String path_thum_, String file_name_, String file_dir_, String file_url_) {
            path_thum = path_thum_;
            file_name = file_name_;
            file_url = file_url_;
            file_dir = file_dir_;
            if(file_dir != null)
                file_path = new File(file_dir,file_name).getAbsolutePath();
            else
                file_path = new File(file_name).getAbsolutePath();
        }
    }

    /**
     * Linear time-based tween that returns a step on each call rather than a position. The first
     * get_next starts the clock and returns 0, and the last returns the remainder, so the steps
     * add up exactly to to - from. From 0 to -1000 over 400 ms, a call 100 ms in returns -250 in
     * total since start.
     */
    private class CLAnimation{
        public float from,to;
        private float distance,last_distance,timer,value;
        private long last_time = -1;
        private boolean over;
        public CLAnimation() {
            over = true;
        }
        public CLAnimation(float from_, float to_,int timer_) {
            this.from = from_; this.to = to_; last_distance = 0;
            distance = to_ - from_;
            over = false;
            timer = timer_;
        }
        public void reset_data(float from_, float to_,int timer_) {
            last_time = -1; last_distance = 0; this.from = from_; this.to = to_;
            distance = to_ - from_;
            over = false;
            timer = timer_;
        }
        public boolean have_next(){
            return !over;
        }
        public float get_next(){
            if(last_time == -1){
                last_time = System.currentTimeMillis();
                value = 0;
            }else {
                float past = System.currentTimeMillis() - last_time;
                if(past < timer){
                    float crt = past / timer * distance;
                    value = crt - last_distance;
                    last_distance = crt;
                }else {
                    over = true;
                    value = distance - last_distance;
                }
            }
            return value;
        }
        public void stop(){
            over = true;
        }
    }

    /**
     * Two-axis version of CLAnimation. have_next computes the next step and starts the clock, so
     * it is called once per frame before get_next_x and get_next_y. The final step adds the
     * remainder so the totals equal the distances.
     */
    private class CLAnimationXY {
        public float from_x,from_y,to_x,to_y;
        private float distance_x, distance_y,last_distance_x, last_distance_y,timer,step_x,step_y;
        private long last_time = -1;
        private boolean over;
        public CLAnimationXY() {
            over = true;
        }
        public CLAnimationXY(float from_x_, float to_x_, float from_y_, float to_y_,int timer_) {
            from_x = from_x_; from_y = from_y_; to_x = to_x_; to_y = to_y_;
            distance_x = to_x_ - from_x_;
            distance_y = to_y_ - from_y_;
            over = false;
            timer = timer_;
        }
        public void reset_data(float from_x_, float to_x_, float from_y_, float to_y_,int timer_) {
            last_time = -1; last_distance_x = 0; last_distance_y = 0;
            from_x = from_x_; from_y = from_y_; to_x = to_x_; to_y = to_y_;
            distance_x = to_x_ - from_x_;
            distance_y = to_y_ - from_y_;
            over = false;
            timer = timer_;
        }
        public boolean have_next(){
            if(over) return false;
            if(last_time == -1){
                last_time = System.currentTimeMillis();
                step_x = 0; step_y = 0;
            }else {
                float past = System.currentTimeMillis() - last_time;
                if(past < timer){
                    float crt_x = past / timer * distance_x;
                    float crt_y = past / timer * distance_y;
                    step_x = crt_x - last_distance_x; step_y = crt_y - last_distance_y;
                    last_distance_x = crt_x; last_distance_y = crt_y;
                }else {
                    over = true;
                    step_x = distance_x - last_distance_x; step_y = distance_y - last_distance_y;
                }
            }
            return true;
        }
        public float get_next_x(){
            return step_x;
        }
        public float get_next_y(){
            return step_y;
        }
        public void stop(){
            over = true;
        }
    }

    /**
     * File stream that reports end of stream after stop_read, so a decode reading from it on
     * another thread finishes early.
     */
    private class CTMStream extends FileInputStream {

        private boolean stop = false;

        public CTMStream(String path) throws FileNotFoundException {
            super(path);
        }
        public void stop_read(){
            stop = true;
        }
        @Override
        public int read() throws IOException {
            if(stop) return -1;
            return super.read();
        }
        @Override
        public int read(byte[] buffer) throws IOException {
            if(stop) return -1;
            return super.read(buffer);
        }
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if(stop)    return -1;
            return super.read(buffer, offset, length);
        }
    }

    /**
     * Fling easing: on each call ease = 10s^2 - 200s + 800 with s starting at 0.1 and rising by
     * 0.1, and the step is ease / 800 times the starting move. At s = 0.1 the factor is about
     * 0.975, and ease falls below zero near s = 5.6, where step becomes 0 and the fling stops.
     * hava_next does the advancing, so it is called once per frame before the getters.
     */
    private class CLAnimationDecelerate{

        private final float coef_a = 10,coef_b = -200,coef_c = 800;
        private float ease = 0,step = 0,move_x = 0,move_y = 0;

        public CLAnimationDecelerate() {

        }
        public void reset(float move_x, float move_y) {
            this.move_x = move_x;
            this.move_y = move_y;
            step = 0.1f;
        }
        public boolean hava_next(){
            if(step == 0) return false;
            ease = step * step * coef_a + step * coef_b + coef_c;
            if(ease > 0) step += 0.1f;
            else step = 0;
            return true;
        }
        public float get_next_x(){
            return ease / coef_c * move_x;
        }
        public float get_next_y(){
            return ease / coef_c * move_y;
        }
        public void stop(){
            step = 0;
        }
    }

    /**
     * Every callback comes from the UI thread: page changes and deletions from draw(), clicks from
     * touch handling.
     */
    public interface OnEventer{
        public void on_page_change(int page);
        public void on_data_delete(int page);
        public void on_data_empty();
        public void on_item_click(int page,DataItem data_item);
    }

    /**
     * on_monopoly_event fires on every press; on_discard_event fires on a mostly vertical drag and
     * on release or cancel.
     */
    public interface OnMonopolyTouchEvent{
        public void on_monopoly_event();
        public void on_discard_event();
    }
}
