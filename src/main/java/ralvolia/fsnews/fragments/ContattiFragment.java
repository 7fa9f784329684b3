/*
 * Contact screen with two tappable rows: one opens an email composer addressed to the mail
 * resource, the other a messaging app for the SMS number resource. The host activity must
 * implement OnChangeToolBar, checked in onAttach, because onCreateView uses it to set the toolbar
 * title. When no app can handle an intent, a toast is shown instead of a crash.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ralvolia.fsnews.R;

public class ContattiFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout btnMail;
    private LinearLayout btnMessage;
    private OnChangeToolBar onChangeToolBar;


    public static ContattiFragment newInstance() {
        return new ContattiFragment();
    }

    public ContattiFragment() {

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the activity's name, so a missing interface shows
            // up at attach time rather than later in onCreateView.
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation and relies on onAttach having stored the host as the toolbar
        // listener.
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_contatti));
        rootView = inflater.inflate(R.layout.fragment_contatti, container, false);
        btnMail=(LinearLayout)rootView.findViewById(R.id.loMail);
        btnMessage=(LinearLayout)rootView.findViewById(R.id.loMessage);
        btnMail.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // One listener serves both rows, so the click is routed by comparing view ids.
        if (v.getId() == btnMail.getId()) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            // EXTRA_EMAIL expects a String array even for a single recipient.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.mail_contatti)});

            try {
                // The chooser lists every matching app, and this call throws when none exists.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();

            }

        } else if (v.getId() == btnMessage.getId()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The sms: scheme opens a messaging app with the number from resources already filled
            // in. Without one (e.g. a tablet), a toast is shown instead.
            i.setData(Uri.parse("sms:"+getActivity().getResources().getString(R.string.sms_contatti)));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no messaging apps installed.", Toast.LENGTH_SHORT).show();
            }


        }
    }

    public interface OnChangeToolBar {
        public abstract void onChangeToolBar(String titolo);

    }

}
