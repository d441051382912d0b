/*
 * Shows the model and serial numbers from the starting intent and, on Next, starts
 * DeviceScannerActivity with the same two extras.
 */
package com.jalrelor.craftsmanlg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SerialModelConfirmationActivity extends BaseCMActivity {
    private TextView mModelNumber;
    private TextView mSerialNumber;
    private Button mButtonNext;

    private String modelNumber;
    private String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_product);

        mModelNumber = this.findViewById(R.id.modelNumber);
        mSerialNumber = this.findViewById(R.id.serialNumber);

        Intent intent = getIntent();
        modelNumber = intent.getStringExtra("model_number");
        serialNumber = intent.getStringExtra("serial_number");
        // A missing extra is null, which leaves that text view empty.
        mModelNumber.setText(modelNumber);
        mSerialNumber.setText(serialNumber);

        mButtonNext = this.findViewById(R.id.buttonNext);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored fields, not the text views, are forwarded, so the values passed on
                // are exactly those received.
                Intent intent = new Intent(v.getContext(), DeviceScannerActivity.class);
                intent.putExtra("model_number", modelNumber);
                intent.putExtra("serial_number", serialNumber);
                startActivity(intent);
            }
        });
    }
}
