package com.jalrelor.craftsmanlg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalrelor.craftsmanlg.realm.RealmOperations;

/**
 * Base activity that opens the Realm operations in onCreate()
 * and closes them in onDestroy()
 */

public class BaseCMActivity extends AppCompatActivity {

    protected RealmOperations _realmOperations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // _realmOperations is assigned after super.onCreate. Subclasses must call super.onCreate
        // before using it.
        super.onCreate(savedInstanceState);
        _realmOperations = new RealmOperations().open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if onCreate did not get as far as assigning it.
        if (_realmOperations != null) {
            _realmOperations.close();
        }
    }
}
