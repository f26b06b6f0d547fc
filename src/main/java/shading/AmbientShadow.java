/*
 * Tints colours that match the theme's shadow colour toward the theme's SHADOW_ALPHA colour, more
 * strongly at higher elevation, when the theme enables it. Theme values and screen density are
 * read once in the constructor, and applyShadow is the entry point that returns every other colour
 * unchanged.
 */
package shading;

import android.content.Context;
import android.graphics.Color;

import d2.ColorResolver;
import k2.AttributeResolver;
import v.a_2;
import y1.ThemeAttrs;

public class AmbientShadow {

    private final boolean enabled;
    private final int shadowAlpha;
    private final int shadowColor;
    private final float density;

    public AmbientShadow( Context context ) {
        this.enabled = AttributeResolver.getBoolean( context, ThemeAttrs.SHADOW_ENABLED, false );
        this.shadowAlpha = ColorResolver.getColor( context, ThemeAttrs.SHADOW_ALPHA, 0 );
        this.shadowColor = ColorResolver.getColor( context, ThemeAttrs.SHADOW_COLOR, 0 );
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private boolean isShadowColor( int color ) {
        return a_2.f( color, 255 ) == this.shadowColor;
    }

    public float elevationFactor( float elevation ) {
        if ( this.density <= 0.0f || elevation <= 0.0f ) {
            return 0.0f;
        }
        // Grows with the log of elevation in density-independent units, starting near 0.02:
        // density 2 and elevation 2 give (2 + 4.5 × ln 2) / 100 ≈ 0.051; the result is capped at
        // 1.
        float f = 2.0f + ( ( float ) Math.log1p( elevation / this.density ) ) * 4.5f;
        return Math.min( f / 100.0f, 1.0f );
    }

    public int blendShadow( int color, float elevation ) {
        float elevationFactor = elevationFactor( elevation );
        int alpha = Color.alpha( color );
        int colorFullAlpha = a_2.f( color, 255 );
        // The input's alpha is read first and passed back in at the end, with the blend weighted
        // by elevationFactor.
        int shadowMixed = ColorResolver.blend( colorFullAlpha, this.shadowAlpha, elevationFactor );
        return a_2.f( shadowMixed, alpha );
    }

    public int applyShadow( int color, float elevation ) {
        // Colours are returned untouched when the theme disables shadows or the colour does not
        // match the shadow colour.
        return ( ! enabled || ! isShadowColor( color ) ) ? color : blendShadow( color, elevation );
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
