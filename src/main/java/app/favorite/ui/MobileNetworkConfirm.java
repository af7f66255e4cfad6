/*
 * Confirm callback of the mobile-network prompt that DownloadTipListener.onConfirm shows. It
 * queues a DownloadEntry built from the file name, URL and size stored in that listener, then
 * resets the page flags and menus as the direct path does. onCancel does nothing, so the page's
 * downloadPending flag keeps the value the checkbox gave it.
 */
package app.favorite.ui;

import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.StructUtils;

import app.dialog.ConfirmDialog;
import app.download.CacheKeys;
import app.download.DownloadEntry;
import app.event.EventBus;
import app.theme.MenuStateBroadcaster;

class MobileNetworkConfirm implements ConfirmDialog.Callback {

    final DownloadTipListener owner;

    MobileNetworkConfirm(DownloadTipListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // CMProxy.SendDisableMobileDownloadHint is called before the entry is built, on every
        // confirm.
        CMProxy.SendDisableMobileDownloadHint();
        DownloadEntry pair = new DownloadEntry();
        // Unlike the direct path, the queue index is 106 whatever the URL points to. The hashed
        // localPath therefore differs from what the direct path would produce for the same file.
        pair.queueIndex = 106;
        pair.extinfLine = owner.fileName;
        pair.status = StructUtils.GetFormatByString("unknow");
        pair.playlistIndex = 2001;
        pair.uriPath = owner.downloadUrl;
        pair.fileSize = owner.fileSize;
        pair.mediaSequence = WebPageView.getStartUrl(owner.owner.page);
        // localPath is hashed from the fields set above, so it must be computed after them.
        pair.localPath = CacheKeys.hashSegmentKey(pair.queueIndex, pair.playlistIndex, pair.extinfLine, pair.uriPath, pair.fileSize);
        EventBus.send(1002, "add_download", DownloadEntry.toBytes(pair));
        MenuStateBroadcaster.setNavBarMenuEnabled(WebPageView.getActivity(owner.owner.page), true);
        MenuStateBroadcaster.setDownloadMenuEnabled(WebPageView.getActivity(owner.owner.page), true);
        // Clearing downloadPending lets later downloads open their dialog again.
        WebPageView.setDownloadPending(owner.owner.page, false);
        FlurryAnalytics.OnDownload("other", "other");
    }

    @Override
    public void onCancel() {
    }
}
