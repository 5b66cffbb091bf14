/*
 * Installs the shared window setup on creation for every activity that extends this class, after
 * the framework's own creation step.
 */
package dorralin.pro.Activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import dorralin.pro.Widget.window.WindowHelper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setupWindow(this);
        WindowHelper.applyDefaultWindow(this);
    }
}
