/*
 * Builds the rating prompt that MainActivity.recordTestTimes shows, from the dialog_rate layout.
 * The rate button stores isAlerted, which stops further prompts, then opens this app's store
 * listing and closes. The other button only closes, so the prompt returns at the next interval.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class RateDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // A touch outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        TextView btnRate = dialogView.findViewById(R.id.btnRate);
        TextView btnNotRate = dialogView.findViewById(R.id.btnNotRate);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Stored before the store is opened, so the prompt stops even when no store app is
                // found.
                editor.putBoolean("isAlerted", true);
                editor.apply();
                // Opens the store listing for this app's own package, when a store app is there.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("market://details?id=%s",
                                    getContext().getPackageName()))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        btnNotRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored here, so recordTestTimes may show the prompt again.
                dismiss();
            }
        });
        return dialog;
    }

}
