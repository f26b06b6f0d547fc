/*
 * Wraps android.util.Log with a fixed tag and an optional bracketed prefix on every message. The
 * constructor finds the lowest priority that Log.isLoggable accepts for the tag; debug output is
 * gated on it, while errors are always written.
 */
package logging;

import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

public class TagLogger {

    private final String tag;
    private final int    level;
    private final String prefix;

    /**
     * The extra strings become the prefix: ("net", "io") yields "[net,io] ", and no extras give an
     * empty prefix.
     */
    public TagLogger( String tag, String... ignored ) {
        StringBuilder prefixBuilder;
        if ( ignored.length == 0 ) {
            this.prefix = "";
        } else {
            prefixBuilder = new StringBuilder();
            prefixBuilder.append( '[' );
            for ( String channel : ignored ) {
                if ( prefixBuilder.length() > 1 ) {
                    prefixBuilder.append( "," );
                }
                prefixBuilder.append( channel );
            }
            prefixBuilder.append( "]" ).append( ' ' );
            this.prefix = prefixBuilder.toString();
        }
        this.tag = tag;
        new GmsLogger( tag );
        int i = Log.VERBOSE;
        // Scans from VERBOSE up to ASSERT for the first accepted priority; if none is accepted,
        // level ends one above ASSERT and isLoggable is false for every priority.
        while ( i <= Log.ASSERT ) {
            if ( Log.isLoggable( this.tag, i ) ) {
                break;
            }
            i++;
        }
        this.level = i;
    }

    public void debug( final String message, final Object... objects ) {
        if ( isLoggable( Log.DEBUG ) ) {
            Log.d( tag, format( message, objects ) );
        }
    }

    public void error( final String message, final Object... objects ) {
        Log.e( tag, format( message, objects ));
    }

    /**
     * Without arguments the message is used verbatim, so a stray percent sign does not throw; with
     * arguments, the US locale fixes number formatting.
     */
    protected String format( String message, Object... objects ) {
        if ( objects != null && objects.length > 0 ) {
            message = String.format( Locale.US, message, objects );
        }
        return prefix.concat( message );
    }

    public boolean isLoggable( int i ) {
        return this.level <= i;
    }
}
