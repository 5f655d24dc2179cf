/*
 * Drives the settings screen: a slider preference toggle, backup export and restore, and rows that
 * open the intro slides, a donation page and the about screen. Export and restore first check the
 * matching external-storage permission, asking for it when needed, and resume from the permission
 * callback using the request codes held in fields. Both do their file work on a new thread behind
 * an indeterminate progress dialog and post results back to the UI thread as long toasts. A
 * successful restore sets a flag that becomes RESULT_OK when the screen closes by back or by the
 * up arrow.
 */
package org.calbevel.decisioncrafting.activity;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.calbevel.decisioncrafting.AppPreferences;
import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.backup.DecisionBackup;

public final class SettingsActivity extends AppCompatActivity {
    /**
     * Views filled in by the binding during onCreate; each is null before that and is nulled again
     * on unbind.
     */
    @BindView(R.id.about)
    public LinearLayout about;
    @BindView(R.id.backup)
    public LinearLayout backup;
    @BindView(R.id.donate)
    public LinearLayout donate;
    @BindView(R.id.restore)
    public LinearLayout restore;
    @BindView(R.id.slider_switch)
    public SwitchCompat slider;
    @BindView(R.id.tips)
    public LinearLayout tips;
    /**
     * Set only after a successful restore; onBackPressed reports it as RESULT_OK, otherwise as
     * RESULT_CANCELED.
     */
    private boolean settingsChanged;
    /**
     * Request codes given to requestPermissions; onRequestPermissionsResult compares against them
     * to resume the right action.
     */
    private final int exportRequestCode = 100;
    private final int importRequestCode = 101;

    /**
     * Back can cancel the dialog but a touch outside cannot; cancelling only hides it, while the
     * worker keeps running and still calls dismiss when done.
     */
    private final void exportData() {
        ProgressDialog loadingDialog = new ProgressDialog((Context) this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.export_data_loading_desc));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        new Thread((Runnable) new Runnable() {
            @Override
            public final void run() {
                try {
                    // The progress callback ignores updates, matching the indeterminate dialog.
                    Uri outFileUri = DecisionBackup.exportToFile((Function1) NoOpProgressCallback.INSTANCE);
                    // Dialog and toast calls must run on the UI thread, hence the hop back from
                    // the worker.
                    runOnUiThread((Runnable) new Runnable() {
                        @Override
                        public final void run() {
                            loadingDialog.dismiss();
                            // Puts the path of the returned file URI into the success text; a
                            // duration of 1 is a long toast.
                            String message = getString(R.string.export_data_success, outFileUri.getPath());
                            Toast.makeText((Context) SettingsActivity.this, (CharSequence) message, 1).show();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread((Runnable) new Runnable() {
                        @Override
                        public final void run() {
                            loadingDialog.dismiss();
                            // trimIndent drops the shared tab indent and the empty first and last
                            // lines, leaving the failure text on one line and the exception
                            // message on the next; a null message prints as the word null.
                            String message = StringsKt.trimIndent("\n\t\t\t\t\t" + SettingsActivity.this.getString(R.string.export_data_failure) + "\n\t\t\t\t\t" + e.getMessage() + "\n\t\t\t\t\t");
                            Toast.makeText((Context) SettingsActivity.this, (CharSequence) message, 1).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Restores from the named backup file on a worker thread, with the same dialog and thread
     * handoff as exportData.
     */
    private final void importFile(String backupFile) {
        ProgressDialog loadingDialog = new ProgressDialog((Context) this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.import_data_loading_desc));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        new Thread((Runnable) new Runnable() {
            @Override
            public final void run() {
                try {
                    DecisionBackup.importBackup(backupFile);
                    runOnUiThread((Runnable) new Runnable() {
                        @Override
                        public final void run() {
                            loadingDialog.dismiss();
                            Toast.makeText((Context) SettingsActivity.this, (CharSequence) getString(R.string.import_data_success), 1).show();
                            // Marks data as changed before leaving, so the result sent by
                            // onBackPressed is RESULT_OK.
                            settingsChanged = true;
                            // Created on the UI thread, so after 500 ms the back action also runs
                            // there, setting the result and finishing.
                            new Handler().postDelayed((Runnable) new Runnable() {
                                @Override
                                public final void run() {
                                    onBackPressed();
                                }
                            }, 500l);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread((Runnable) new Runnable() {
                        @Override
                        public final void run() {
                            loadingDialog.dismiss();
                            String message = StringsKt.trimIndent("\n\t\t\t\t\t" + SettingsActivity.this.getString(R.string.import_data_failure) + "\n\t\t\t\t\t" + e.getMessage() + "\n\t\t\t\t\t");
                            Toast.makeText((Context) SettingsActivity.this, (CharSequence) message, 1).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows either a message that no backups exist or a pick list of backups labelled by readable
     * dates; picking a row starts importFile with the matching file name.
     */
    private final void showImportDialog() {
        List backups = DecisionBackup.listBackupFiles();
        AlertDialog.Builder chooserBuilder;
        if (backups.isEmpty()) {
            // Stays null if the directory is null or resolving its canonical path throws, which
            // switches the message to the read-failure text.
            String backupDirectoryPath = null;
            try {
                File backupDirectory = DecisionBackup.getBackupDirectory();
                backupDirectoryPath = backupDirectory != null ? backupDirectory.getCanonicalPath() : null;
            } catch (Exception e) {
            }
            String noFilesText = (backupDirectoryPath != null) ? getString(R.string.import_data_pick_file_no_files, backupDirectoryPath) : getString(R.string.import_data_external_storage_read_failed);
            chooserBuilder = new AlertDialog.Builder((Context) this).setCancelable(true).setTitle((CharSequence) getString(R.string.restore)).setMessage((CharSequence) noFilesText).setNeutralButton((CharSequence) getString(R.string.ok), (DialogInterface.OnClickListener) OkClickListener.INSTANCE);
        } else {
            // Gets exactly one label per backup, in the same order, so a clicked row index selects
            // the matching entry of backups.
            List backupDates = new ArrayList();
            // Matches a four-digit year, month and day joined by dashes, an underscore, then hour
            // and minute joined by a dash, which is the shape rawDateFormat parses.
            Pattern dateRegex = Pattern.compile("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}");
            SimpleDateFormat rawDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
            // Long date with short time, in the device locale.
            DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
            Iterator iterator = backups.iterator();
            while (iterator.hasNext()) {
                String backupFileName = (String) iterator.next();
                boolean showRawDate = true;
                Matcher matcher = dateRegex.matcher((CharSequence) backupFileName);
                // Three outcomes per name: a parsed date is shown reformatted, a match that fails
                // to parse is shown as the matched text alone, and a name with no match is shown
                // whole.
                if (matcher.find()) {
                    String dateString = matcher.group(0);
                    try {
                        Date fileDate = rawDateFormat.parse(dateString);
                        String prettyDate = shortDateFormat.format(fileDate);
                        Intrinsics.checkExpressionValueIsNotNull(prettyDate, "df.format(fileDate)");
                        backupDates.add(prettyDate);
                        showRawDate = false;
                    } catch (Exception e) {
                        Intrinsics.checkExpressionValueIsNotNull(dateString, "dateString");
                        backupDates.add(dateString);
                        showRawDate = false;
                    }
                }
                if (showRawDate) {
                    backupDates.add(backupFileName);
                }
            }
            ArrayAdapter adapter = new ArrayAdapter((Context) this, R.layout.select_dialog_file);
            adapter.addAll((Collection) backupDates);
            chooserBuilder = new AlertDialog.Builder((Context) this).setTitle((CharSequence) getString(R.string.import_data_pick_file)).setNegativeButton((CharSequence) getString(R.string.cancel), (DialogInterface.OnClickListener) CancelClickListener.INSTANCE).setAdapter((ListAdapter) adapter, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface ifaceDialog, int index) {
                    // The index maps back into the raw file list, not into the labels.
                    String backupFile = (String) backups.get(index);
                    importFile(backupFile);
                }
            });
        }
        chooserBuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED.
        setResult(this.settingsChanged ? -1 : 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because binding looks the views up in the inflated layout; a
        // required view that is missing fails here.
        ButterKnife.bind((Activity) this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle((CharSequence) getString(R.string.title_activity_settings));
        }
        ActionBar actionBarForHome = getSupportActionBar();
        if (actionBarForHome != null) {
            actionBarForHome.setDisplayHomeAsUpEnabled(true);
        }
        // These null checks throw an error naming the field if a bound view is still unset.
        SwitchCompat sliderView = this.slider;
        if (sliderView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("slider");
        }
        // The initial state is set before the listener is attached, so this call does not write
        // the preference back.
        sliderView.setChecked(new AppPreferences((Context) this).isSliderEnabled());
        SwitchCompat sliderForListener = this.slider;
        if (sliderForListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("slider");
        }
        sliderForListener.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton ifaceCompoundButton, boolean isChecked) {
                // Each toggle is saved at once; it leaves settingsChanged alone, so a toggle on
                // its own still closes with RESULT_CANCELED.
                new AppPreferences((Context) SettingsActivity.this).setSliderEnabled(isChecked);
            }
        });
        LinearLayout linearLayout = this.backup;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backup");
        }
        linearLayout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Nonzero means not granted. When the system says a rationale is due, an
                // explanation dialog comes first and its OK button makes the request; otherwise
                // the request goes out directly. With permission already granted, export starts at
                // once.
                if (ContextCompat.checkSelfPermission((Context) SettingsActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) SettingsActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        String text = getString(R.string.export_data_permission_explanation, getString(R.string.dc_app_name));
                        new AlertDialog.Builder((Context) SettingsActivity.this).setCancelable(true).setTitle((CharSequence) getString(R.string.backup)).setMessage((CharSequence) text).setNeutralButton((CharSequence) getString(R.string.ok), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface ifaceDialog, int id) {
                                ActivityCompat.requestPermissions((Activity) SettingsActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, exportRequestCode);
                            }
                        }).create().show();
                    } else {
                        ActivityCompat.requestPermissions((Activity) SettingsActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, exportRequestCode);
                    }
                } else {
                    exportData();
                }
            }
        });
        LinearLayout linearLayout2 = this.restore;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("restore");
        }
        linearLayout2.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Same flow as backup, but for read permission, ending in the import chooser.
                if (ContextCompat.checkSelfPermission((Context) SettingsActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) SettingsActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                        String text = getString(R.string.import_data_permission_explanation, getString(R.string.dc_app_name));
                        new AlertDialog.Builder((Context) SettingsActivity.this).setCancelable(true).setTitle((CharSequence) getString(R.string.restore)).setMessage((CharSequence) text).setNeutralButton((CharSequence) getString(R.string.ok), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface ifaceDialog, int id) {
                                ActivityCompat.requestPermissions((Activity) SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, importRequestCode);
                            }
                        }).create().show();
                    } else {
                        ActivityCompat.requestPermissions((Activity) SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, importRequestCode);
                    }
                } else {
                    showImportDialog();
                }
            }
        });
        LinearLayout linearLayout3 = this.tips;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tips");
        }
        linearLayout3.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // No extras, so the intro shows all slides without a skip button.
                startActivity(new Intent((Context) SettingsActivity.this, IntroActivity.class));
            }
        });
        LinearLayout linearLayout4 = this.donate;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("donate");
        }
        linearLayout4.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Uri url = Uri.parse("https://www.donation-page.example/donate/");
                // Hands the address to whichever app handles a view intent for it.
                startActivity(new Intent("android.intent.action.VIEW", url));
            }
        });
        LinearLayout linearLayout5 = this.about;
        if (linearLayout5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("about");
        }
        linearLayout5.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(new Intent((Context) SettingsActivity.this, AboutActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item yields no id and falls through to the default handling.
        Integer itemId;
        if (item != null) {
            itemId = item.getItemId();
        } else {
            itemId = null;
        }
        // The action bar up arrow behaves like back, so the result code is set the same way.
        if (itemId != null && itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // Only this screen's two request codes are handled; any other code is ignored.
        if (requestCode == this.exportRequestCode) {
            // An empty result array, which comes from an interrupted request, counts as denied; 0
            // in the first slot means granted.
            if (!(grantResults.length == 0) && grantResults[0] == 0) {
                exportData();
            } else {
                Toast.makeText((Context) this, (CharSequence) getString(R.string.export_data_denied), 1).show();
            }
        } else if (requestCode == this.importRequestCode) {
            if (!(grantResults.length == 0) && grantResults[0] == 0) {
                showImportDialog();
            } else {
                Toast.makeText((Context) this, (CharSequence) getString(R.string.import_data_denied), 1).show();
            }
        }
    }
}
