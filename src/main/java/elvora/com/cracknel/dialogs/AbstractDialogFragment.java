/*
 * Base for the app's dialog fragments. onCreateView inflates the subclass layout, keeps it as the
 * root view and then calls onRootViewCreated, so subclasses look up their views there through
 * findViewById on that root. The context from the latest onAttach is kept for subclasses,
 * registerClickableViews routes clicks on chosen views to onViewClicked, and onDestroy cancels
 * queued Volley requests by tag.
 */
package elvora.com.cracknel.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import elvora.com.cracknel.activities.AbstractActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;

public abstract class AbstractDialogFragment extends DialogFragment {

    /*views*/
    private View rootView = null;

    private static final String TAG= "AbstractDialogFragment";

    //----------------------------------------------------------------------------------------------


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(),container,false);
        // Runs after rootView is assigned, so findViewById already works inside this hook.
        onRootViewCreated(savedInstanceState);
        return rootView;
    }

    protected void onRootViewCreated(@Nullable Bundle savedInstanceState){
        // empty method
    }

    public View getRootView(){
        return rootView;
    }

    @Override
    public void onDestroy() {
        // TAG is one constant for every subclass, so destroying any of these dialogs cancels all
        // requests tagged with that string.
        VolleyRpcSingleton.getInstance().getRequestQueue().cancelAll(TAG);
        super.onDestroy();
    }

    /*context*/
    private Context lastContext= null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.lastContext = context;
    }

    protected Context getLastContext(){
        return lastContext;
    }

    protected AbstractActivity getLastActivity(){
        // Throws ClassCastException if the host context is not an AbstractActivity.
        return (AbstractActivity)getLastContext();
    }



    protected void registerClickableViews(View... clickableViews){

        // One listener is shared by all the given views; onViewClicked tells them apart by the
        // view passed in.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onViewClicked(v);
            }
        };

        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(clickListener);
        }

    }


    protected <T extends View> T findViewById(int id){
        return rootView.findViewById(id);
    }

    protected void onViewClicked(View v){
        // empty method
    }

    protected abstract int getLayoutId();
}
