/*
 * Shows the logcat output in a text view by running logcat as a child process, filtered by a
 * priority chosen in a spinner. onCreate wires the toolbar and spinner, and onResume loads the log
 * at level V. Each spinner selection clears the view and reloads the log with the selected level.
 * Output for the E selection is drawn in red.
 */
package com.braranex.android.service.devprefs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.util.AppLog;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ViewLogFileActivity extends AppCompatActivity {

    private BufferedInputStream logStream;
    private TextView logView;
    private Spinner levelSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_log_file_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow acts as the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        logView = (TextView) findViewById(R.id.logsTextView);
        levelSpinner = (Spinner) findViewById(R.id.logFilterSpinner);

        setupLevelSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLogs(LogLevel.V);
    }

    private void showLogs(LogLevel logLevel) {
        logView.setText("");
        // -d dumps what is buffered and exits, so the read loop below reaches end of stream. The
        // filter is "*:" plus the level's toString, which is its filterName, for example "*:Warn"
        // for W.
        String cmd[] = new String[]{"logcat", "-v", "threadtime", "-d", "*:" + logLevel};

        try {
            Process process = Runtime.getRuntime().exec(cmd);
            logStream = new BufferedInputStream(process.getInputStream());

            // Chunks of up to 8192 bytes are decoded and appended as they arrive.
            byte[] buffer = new byte[8192];
            int bytesRead = 0;

            while ((bytesRead = logStream.read(buffer)) != -1) {
                String line = new String(buffer, 0, bytesRead);

                // Only the E selection colours text, and then each whole chunk.
                if (logLevel == LogLevel.E) {
                    SpannableString errorMessage = new SpannableString(line);
                    errorMessage.setSpan(new ForegroundColorSpan(Color.RED), 0, line.length(),  0);
                    logView.append(errorMessage);
                } else {
                    logView.append(line);
                }
            }
        } catch (IOException e) {
            AppLog.error("ViewLogFileActivity", "Error in  gettings logcat logs. " + e);
        }
    }

    private void setupLevelSpinner() {
        // The adapter shows each level through toString, so the spinner lists the filter names.
        ArrayAdapter<LogLevel> logLevelArrayAdapter = new ArrayAdapter<LogLevel>(this, R.layout.log_filter_spinner, LogLevel.values());
        logLevelArrayAdapter.setDropDownViewResource(R.layout.log_filter_spinner_row);
        levelSpinner.setAdapter(logLevelArrayAdapter);
        // Position 0 is V, the level onResume loads.
        levelSpinner.setSelection(0);

        levelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                LogLevel level = (LogLevel) levelSpinner.getSelectedItem();
                showLogs(level);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * The declared order V to E is the spinner order. toString gives the readable name, which is
     * used both in the spinner and in the logcat filter.
     */
    public enum LogLevel {
        V("Verbose"), D("Debug"), I("Info"), W("Warn"), E("Error");


        private String filterName;

        LogLevel(String filterName) {
            this.filterName = filterName;
        }

        public String getFilterName() {
            return filterName;
        }

        @Override
        public String toString() {
            return filterName;
        }
    }
}
