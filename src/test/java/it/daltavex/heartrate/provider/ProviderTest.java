/*
 * Checks the content provider through Robolectric's ContentResolver: session, score and RR rows
 * are inserted with the ContentValues builders, read back through the cursor wrappers, changed
 * with update and filtered with the Selection builders. session inserts one session with fixed
 * coherence and breathing fields and returns the new row's id, and count runs a selection and
 * closes its cursor. The exact counts rely on each test starting with empty tables.
 */
package it.daltavex.heartrate.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;

import it.daltavex.heartrate.provider.rr.RrColumns;
import it.daltavex.heartrate.provider.rr.RrContentValues;
import it.daltavex.heartrate.provider.rr.RrCursor;
import it.daltavex.heartrate.provider.rr.RrSelection;
import it.daltavex.heartrate.provider.score.ScoreContentValues;
import it.daltavex.heartrate.provider.score.ScoreCursor;
import it.daltavex.heartrate.provider.score.ScoreSelection;
import it.daltavex.heartrate.provider.session.SessionContentValues;
import it.daltavex.heartrate.provider.session.SessionCursor;
import it.daltavex.heartrate.provider.session.SessionSelection;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private long session(long date, int duration, String name) {
        // parseId reads the id from the end of the URI that insert returns.
        return ContentUris.parseId(new SessionContentValues().putDate(new Date(date)).putDuration(duration)
                .putCoherenceMax(80).putCoherenceAverage(60).putBreathTime(9).putBreathName(name)
                .putBreathPeriods("23% 5% 47% 23%").insert(resolver));
    }

    private static int count(SessionSelection selection, ContentResolver resolver) {
        SessionCursor cursor = selection.query(resolver);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aSessionWithItsScoresAndRrsIsStoredAndReadBack() {
        long id = session(1000000L, 90, "Relax");
        for (int i = 0; i < 3; i++) {
            new ScoreContentValues().putSessionId(id).putScore(40 + i).putTime(10 * i).insert(resolver);
            new RrContentValues().putSessionId(id).putRr(0.8 + i / 10.0).putTime(i).insert(resolver);
        }
        // This RR row belongs to a session id that has no session row, and the sessionId(id) query
        // below must leave it out.
        new RrContentValues().putSessionId(id + 1).putRr(1.0).putTime(0).insert(resolver);

        SessionCursor session = new SessionSelection().id(id).query(resolver);
        assertTrue(session.moveToFirst());
        assertEquals(new Date(1000000L), session.getDate());
        assertEquals(90, session.getDuration());
        assertEquals(80, session.getCoherenceMax());
        assertEquals(60, session.getCoherenceAverage());
        assertEquals(9, session.getBreathTime());
        assertEquals("Relax", session.getBreathName());
        assertEquals("23% 5% 47% 23%", session.getBreathPeriods());

        ScoreCursor scores = new ScoreSelection().sessionId(id).query(resolver);
        assertEquals(3, scores.getCount());
        // The last row holds score 42 and time 20, the i = 2 insert, so the rows come back in
        // insertion order.
        scores.moveToLast();
        assertEquals(42.0, scores.getScore(), 1e-9);
        assertEquals(20, scores.getTime());
        assertEquals(id, scores.getSessionId());

        // Ordering by rr, qualified with its table, in descending order puts 0.8 + 0.2 = 1.0
        // first, which is the row stamped at time 2.
        RrCursor rrs = new RrSelection().sessionId(id).query(resolver, null, "rr.rr DESC");
        assertEquals(3, rrs.getCount());
        rrs.moveToFirst();
        assertEquals(1.0, rrs.getRr(), 1e-9);
        assertEquals(2, rrs.getTime());
        // A row's own URI reaches that row only.
        assertEquals(1, resolver.query(ContentUris.withAppendedId(RrColumns.CONTENT_URI, 1), null, null, null, null).getCount());
        // A selection with no conditions yields a null clause rather than an empty string.
        assertNull(new SessionSelection().sel());
    }

    @Test
    public void updateChangesTheSelectedRowsOnly() {
        long relax = session(1000L, 60, "Relax");
        long energy = session(2000L, 60, "Energy");
        // update returns the number of rows changed, and only the Energy session matches the name.
        assertEquals(1, new SessionContentValues().putDuration(120).update(resolver, new SessionSelection().breathName("Energy")));
        SessionCursor cursor = new SessionSelection().id(energy).query(resolver);
        cursor.moveToFirst();
        assertEquals(120, cursor.getDuration());
        cursor = new SessionSelection().id(relax).query(resolver);
        cursor.moveToFirst();
        assertEquals(60, cursor.getDuration());
    }

    @Test
    public void selectionRules() {
        session(1000L, 30, "Relax");
        session(2000L, 60, "Energy");
        session(3000L, 90, "Balanced");
        // Several values match any one of them, so 30 or 90 gives two rows, and the Not form
        // leaves only the session at 60.
        assertEquals(2, count(new SessionSelection().duration(30, 90), resolver));
        assertEquals(1, count(new SessionSelection().durationNot(30, 90), resolver));
        // Around 60: Gt keeps 90, GtEq keeps 60 and 90, Lt keeps 30, and LtEq keeps 30 and 60.
        assertEquals(1, count(new SessionSelection().durationGt(60), resolver));
        assertEquals(2, count(new SessionSelection().durationGtEq(60), resolver));
        assertEquals(1, count(new SessionSelection().durationLt(60), resolver));
        assertEquals(2, count(new SessionSelection().durationLtEq(60), resolver));
        // The two patterns are alternatives: %e% matches Relax, Energy and Balanced, and B%
        // matches Balanced. ANDed with durationGt(30), this drops Relax at 30, leaving two.
        assertEquals(2, count(new SessionSelection().breathNameLike("%e%", "B%").durationGt(30), resolver));
        assertEquals(1, count(new SessionSelection().date(new Date(2000L)), resolver));
        // Dates compare as the stored instants, so after-or-equal 2000 takes 2000 and 3000, and
        // before 2000 takes 1000.
        assertEquals(2, count(new SessionSelection().dateAfterEq(new Date(2000L)), resolver));
        assertEquals(1, count(new SessionSelection().dateBefore(new Date(2000L)), resolver));
        // Chained conditions are ANDed, and the session at 1000 ms is Relax, so no row matches.
        assertEquals(0, count(new SessionSelection().date(1000L).breathName("Energy"), resolver));
        SessionSelection selection = new SessionSelection().dateAfter(new Date(1500L)).breathNameNot("Relax");
        // Each condition is parenthesised and joined by AND with ? placeholders, and args carries
        // the values, a date as its milliseconds.
        assertEquals("(date>?) AND (breath_name<>?)", selection.sel());
        assertEquals("1500", selection.args()[0]);
        // The quoted text goes in as a bound argument, so it is compared as a literal name and
        // matches no row.
        assertFalse(new SessionSelection().breathName("x' OR '1'='1").query(resolver).moveToFirst());
    }
}
