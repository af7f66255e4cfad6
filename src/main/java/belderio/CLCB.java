package belderio;

/** Callback interfaces shared across the app. */
public class CLCB {
    public interface CB {
        void onCB();
    }

    public interface CBO<T> {
        void onCB(T obj);
    }

    public interface CBIDENTIFY<T> {
        void onCBSuccess(T id);

        /**
         * id comes back on failure too, so the caller can tell which request failed.
         */
        void onCBFail(T id, int code, String msg);
    }

    /** Ad events: load result and full-screen show/dismiss. */
    public interface CBADTF {
        void onCBADLoadSuccess();

        void onCBADLoadFail(int code, String msg);

        void onCBShowedFullScreen(int flag);

        void onCBDismissedFullScreen(int flag);
    }
}
