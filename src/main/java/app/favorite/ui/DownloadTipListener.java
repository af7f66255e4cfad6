/*
 * Handles the two buttons of the download dialog that WebPageClientListener.onDownloadStart opens
 * for one file. Both buttons save the dialog's checkbox into the page's downloadPending flag and
 * clear the page's dialog reference, so the next download can open a new dialog. Confirm first
 * requires storage permission. It then either asks about the mobile network through
 * MobileNetworkConfirm, or builds a DownloadEntry right away and posts it on EventBus as
 * "add_download".
 */
package app.favorite.ui;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.StructUtils;

import app.dialog.ConfirmCheckDialog;
import app.dialog.ConfirmDialog;
import app.download.CacheKeys;
import app.download.DownloadEntry;
import app.event.EventBus;
import app.storage.StoragePaths;
import app.theme.MenuStateBroadcaster;
import app.util.FileUtils;
import app.util.Logger;

class DownloadTipListener implements ConfirmCheckDialog.Callback {

    /**
     * These values are captured when the dialog opens. MobileNetworkConfirm reads them later
     * through its owner field to build its own entry.
     */
    final WebPageClientListener owner;
    final String fileName;
    final String downloadUrl;
    final int fileSize;

    DownloadTipListener(WebPageClientListener owner, String fileName, String downloadUrl, int fileSize) {
        this.owner = owner;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
    }

    @Override
    public void onCancel(ConfirmCheckDialog confirmCheckDialog) {
        // If the box is checked on cancel, downloadPending stays set, and onDownloadStart then
        // returns for later downloads without showing any dialog.
        WebPageView.setDownloadPending(owner.page, confirmCheckDialog.isChecked());
        WebPageView.setDownloadRequested(owner.page, false);
        // onDownloadStart returns while a dialog reference is stored, so clearing it is what lets
        // the next download show a dialog.
        WebPageView.setDownloadDialog(owner.page, null);
    }

    @Override
    public void onConfirm(ConfirmCheckDialog confirmCheckDialog) {
        // checkStoragePermission returns false while it shows or requests the permission. Nothing
        // is queued, and only the dialog reference is cleared.
        if (!owner.page.checkStoragePermission()) {
            WebPageView.setDownloadDialog(owner.page, null);
            return;
        }
        WebPageView.setDownloadPending(owner.page, confirmCheckDialog.isChecked());
        WebPageView.setDownloadRequested(owner.page, true);
        // The extra prompt appears only when mobile downloads are not allowed, the hint is enabled
        // and Logger.getNetworkType reports 2. Otherwise the entry is queued at once.
        if (!StoragePaths.mobileDownloadAllowed && StoragePaths.mobileHintEnabled && Logger.getNetworkType(WebPageView.getActivity(owner.page)) == 2) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(WebPageView.getActivity(owner.page).getString(R.string.str_mobile_network_tips), new MobileNetworkConfirm(this));
            dialog.show(WebPageView.getActivity(owner.page).fragmentManager(), "wifi_confirm");
        } else {
            DownloadEntry pair = new DownloadEntry();
            // The queue index depends on the URL. A URL that FileUtils.isVideo accepts gets 101,
            // an audio URL gets 102, and anything else gets 106.
            if (FileUtils.isVideo(downloadUrl)) {
                pair.queueIndex = 101;
            } else if (FileUtils.isAudio(downloadUrl)) {
                pair.queueIndex = 102;
            } else {
                pair.queueIndex = 106;
            }
            pair.extinfLine = fileName;
            pair.status = StructUtils.GetFormatByString("unknow");
            pair.playlistIndex = 2001;
            pair.uriPath = downloadUrl;
            pair.fileSize = fileSize;
            // localPath is hashed from the five fields set above, so this line must stay after
            // them. Changing any of those fields gives a different key.
            pair.localPath = CacheKeys.hashSegmentKey(pair.queueIndex, pair.playlistIndex, pair.extinfLine, pair.uriPath, pair.fileSize);
            pair.mediaSequence = WebPageView.getStartUrl(owner.page);
            // The entry travels serialized as bytes on channel 1002, not as an object.
            EventBus.send(1002, "add_download", DownloadEntry.toBytes(pair));
            MenuStateBroadcaster.setNavBarMenuEnabled(WebPageView.getActivity(owner.page), true);
            MenuStateBroadcaster.setDownloadMenuEnabled(WebPageView.getActivity(owner.page), true);
            // Once the download is queued, downloadPending is reset, so a box checked together
            // with confirm does not hold back later downloads.
            WebPageView.setDownloadPending(owner.page, false);
            FlurryAnalytics.OnDownload("other", "other");
        }
        WebPageView.setDownloadDialog(owner.page, null);
    }
}
