/*
 * Stand-in for the Google Play Billing subscription screen (gp.BillingActivity with its
 * BillingViewModel over Play Billing, not available here). It shows a plain "not available"
 * screen and finishes with RESULT_CANCELED, so callers always hear "not paid". viewModel never
 * reports a subscription unless a test calls SetPaidForTest; the app never calls it.
 */
package gp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class BillingActivity extends AppCompatActivity {
    private static final long CLOSE_DELAY_MS = 1500;

    /** Shared with the screens that watch the subscription (AcyCacheConfig). */
    public static BillingViewModel viewModel = new BillingViewModel();

    /**
     * Subscription state as Play Billing would report it. subscriptionState emits once a
     * subscription is found; its value is the product id and the emission itself means
     * "subscribed". productsLiveData would hold the product list; there are no products here.
     */
    public static class BillingViewModel {
        private final MutableLiveData<String> subscriptionValue = new MutableLiveData<>();
        public final LiveData<String> subscriptionState = subscriptionValue;
        public final LiveData<List> productsLiveData = new MutableLiveData<>();

        /** For tests only (main thread): report a subscription to productId. */
        public void SetPaidForTest(String productId) {
            subscriptionValue.setValue(productId);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("Premium is not available in this version.");
        text.setOnClickListener(v -> finish());
        setContentView(text);
        setResult(Activity.RESULT_CANCELED);
        handler.postDelayed(this::finish, CLOSE_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
