/*
 * Lets the signed-in user change the password from a screen with three fields and a Done menu
 * action. On Done, the MD5 hash of the entered current password is compared with the password
 * stored on the signed-in user, and the new password must equal its repetition. Only when both
 * checks pass is a change request sent through the shared Volley queue. On success the user object
 * gets the hash of the new password and is passed to signInUser again, and the screen goes back. A
 * failed response shows a message looked up by its id.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ChangePasswordFragment extends AbstractFragment {

  public static final String TAG = "ChangePasswordFragment";

  private EditText etPassword;
  private EditText etRepeatPassword;
  private EditText etCurrentPassword;

  @Override
  protected void onRootViewCreated(Bundle savedInstanceState) {
    super.onRootViewCreated(savedInstanceState);
    // Needed so that onCreateOptionsMenu is called and the Done action appears; it is set once,
    // when the layout is first inflated.
    setHasOptionsMenu(true);

    setUpViews();
  }

  private void setUpViews() {
    etCurrentPassword = findViewById(R.id.etCurrentPassword);
    etPassword = findViewById(R.id.etPassword);
    etRepeatPassword = findViewById(R.id.etRepeatPassword);
  }

  /**
   * Builds the fragment through FragmentCompat with the title. If that throws, the stack trace is
   * printed and null is returned, so callers receive null.
   */
  public static ChangePasswordFragment newInstance(String title) {
    ChangePasswordFragment changePasswordFragment = null;
    try {
      changePasswordFragment = FragmentCompat.newInstance(ChangePasswordFragment.class, title);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return changePasswordFragment;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_change_password, menu);
  }

  /**
   * Two local checks run in order before any request is sent. A wrong current password shows one
   * toast, and mismatching new passwords show another; in either case nothing is sent. Empty
   * fields are not rejected here, so two empty new passwords pass the match check. Every item,
   * handled or not, still goes to super.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.ationDone) {
      final String currentPassword = etCurrentPassword.getText().toString();
      final String newPassword = etPassword.getText().toString();
      String repeatPassword = etRepeatPassword.getText().toString();
      final User user = MyApplication.getInstance().getSignedInUser();

      // The comparison is on hashes: typing "abc" yields md5("abc"), which must equal the stored
      // string exactly, since equals is case-sensitive.
      String userPassword = user.getPassword();
      String currentPasswordMD5Hash = HashTools.md5(currentPassword);
      if (!currentPasswordMD5Hash.equals(userPassword)) {
        Toast.makeText(getLastContext(),
                       R.string.current_password_not_match,
                       Toast.LENGTH_SHORT).show();
      } else if (!newPassword.equals(repeatPassword)) {
        Toast.makeText(getLastContext(), R.string.passwords_does_not_match,
                       Toast.LENGTH_SHORT).show();
      } else {
        // The request gets the entered current and new passwords as typed; only the copy kept on
        // the local user is hashed.
        RpcRequestBuilder<GenericResponse> passwordRequestBuilder = ((EndpointAPI) VolleyRpcSingleton
            .getInstance()
            .getAPI())
            .changePassword(currentPassword,
                            newPassword);
        // Queues the request with the activity as context. The reply is parsed as GenericResponse
        // and delivered to one of the two listeners below.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastActivity(),
                                                                               GenericResponse.class,
                                                                               passwordRequestBuilder,
                                                                               new Response.Listener<GenericResponse>() {
                                                                                 @Override
                                                                                 public void onResponse(
                                                                                     GenericResponse response) {
                                                                                   // A reply counts as success only through isSuccess.
                                                                                   // Otherwise ErrorsFactory maps its id to a readable
                                                                                   // message.
                                                                                   if (response
                                                                                       .isSuccess()) {
                                                                                     // Updating the local copy makes the next change
                                                                                     // compare against the new hash; without it, the old
                                                                                     // password would still be required by the local
                                                                                     // check.
                                                                                     user.setPassword(
                                                                                         HashTools
                                                                                             .md5(
                                                                                                 newPassword));
                                                                                     MyApplication
                                                                                         .getInstance()
                                                                                         .signInUser(
                                                                                             user);
                                                                                     Toast.makeText(
                                                                                         getLastContext(),
                                                                                         R.string.password_was_changed,
                                                                                         Toast.LENGTH_SHORT)
                                                                                          .show();
                                                                                     getActivity()
                                                                                         .onBackPressed();
                                                                                   } else {
                                                                                     Toast.makeText(
                                                                                         getLastContext(),
                                                                                         ErrorsFactory.getMessageByCode(getLastContext(), response.getId()),
                                                                                         Toast.LENGTH_SHORT)
                                                                                          .show();
                                                                                   }
                                                                                 }
                                                                               }
                                                                               , new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Network and parse errors are only logged, and the user sees no message.
            Log.e(TAG, "Error:", error);
          }
        });

      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean changesActivityTitle() {
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_change_password;
  }
}
