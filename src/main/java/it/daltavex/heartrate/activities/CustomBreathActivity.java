/*
 * Lets the user split one breath cycle into phases by moving three thumbs on a range seek bar.
 * When the bar reports its creation, the scale is set to the saved cycle length and the thumbs are
 * placed at the cumulative ends of the saved phases. OK turns the thumb positions back into phase
 * lengths and saves them through BreathSettings, while Cancel and Up close the screen without
 * saving.
 */
package it.daltavex.heartrate.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.data.BreathSettings;
import it.daltavex.heartrate.widgets.RangeSeekBar;

public class CustomBreathActivity extends AppCompatActivity
{
    RangeSeekBar rsb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_breath);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rsb = (RangeSeekBar) findViewById(R.id.rangeSeekBar);

        rsb.setListener(new RangeSeekBar.RangeSeekBarListener()
        {

            @Override
            public void onCreate(RangeSeekBar rangeSeekBar, int index, float value)
            {

                BreathSettings bs = new BreathSettings(CustomBreathActivity.this);

                rsb.setScaleRangeMin(0);
                // Example: inspire 4000, hold 2000 and expire 4000 in a 12000 ms cycle put the
                // thumbs at 4000, 6000 and 10000.
                rsb.setScaleRangeMax(bs.getBreathDurationInMSec());

                rsb.setThumbValue(0,bs.getBreathInspireMsec());
                rsb.setThumbValue(1,bs.getBreathInspireMsec()+bs.getBreathHold1Msec());
                rsb.setThumbValue(2,bs.getBreathInspireMsec()+bs.getBreathHold1Msec()+bs.getBreathExpireMsec());
            }

            @Override
            public void onSeek(RangeSeekBar rangeSeekBar, int index, float value)
            {


            }

            @Override
            public void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value)
            {

            }

            @Override
            public void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value)
            {

            }
        });

        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the screen without saving anything.
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_OK);

                BreathSettings bs = new BreathSettings(CustomBreathActivity.this);
                // The four lengths are the gaps between 0, each thumb and the scale maximum, so
                // thumbs at 4000, 6000 and 10000 on a 12000 scale give 4000, 2000, 4000 and 2000.
                bs.setCustomBreath (CustomBreathActivity.this,
                        rsb.getThumbValue(0),
                        rsb.getThumbValue(1)-rsb.getThumbValue(0),
                        rsb.getThumbValue(2)-rsb.getThumbValue(1),
                        rsb.getScaleRangeMax()-rsb.getThumbValue(2));

                finish();
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen without setting a result, so the caller sees the
                // default cancelled result.
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
