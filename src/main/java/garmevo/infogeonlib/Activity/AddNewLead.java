package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class AddNewLead extends AppCompatActivity {
    // TODO(leads)
}
