/*
 * Runs when the Firebase registration token is refreshed, fetches the new token and only logs it
 * at error level.
 */
package tw.org.ELRONIA;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    public MyFirebaseInstanceIdService() {
    }

    @Override
    public void onTokenRefresh() {
        String newToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("","refresh token:"+newToken);
    }
}
