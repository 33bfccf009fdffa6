package unnamed;

import java.io.InputStream;

import app.tables.ExtendedCodeTable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont implements ExtendedCodeTable
{
	/**
	 * "medium" never ends with "no_lowercase", so this is always 0 and the uppercase mapping in
	 * every method stays off unless the literal changes.
	 */
	private static int upperCaseMode =  "medium".endsWith( "no_lowercase" )?  1: 0;
	private static Image[] glyphImages;
	private static int[] lineHeights;
	private static int[][][] glyphMetrics;
	private static int[][] charToGlyph;

	// Always sets up four font slots; the argument is not used.
	public static void initFonts( int fontCount )
	{
		// Only four slots exist, so fontIndex must be 0 to 3 everywhere. Unmapped codes keep glyph
		// 0 because new int arrays start zeroed.
		lineHeights = new int[ 4 ];
		glyphImages = new Image[ 4 ];
		charToGlyph = new int[ 4 ][ 256 ];
		glyphMetrics = new int[ 4 ][][];
	}

	/**
	 * Anchor bits follow the MIDP Graphics constants: 1 centres and 8 right-aligns horizontally; 2
	 * centres vertically and 32 aligns the bottom. Any other value draws from the top-left.
	 */
	public static void drawText(int fontIndex, Graphics g, byte[] text, int x, int y, int anchor)
	{
		int char_mode = 0;
		int color_to_draw = 0;
		int hMult = 0;
		int hDiv = 0;
		int vMult = 0;
		int vDiv = 0;
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_w = g.getClipWidth();
		int clip_h = g.getClipHeight();
		char_mode = upperCaseMode;

		// The width must be measured with the same spacing rules as the drawing loop, or centred
		// and right-aligned text drifts.
		if(( anchor & 1 ) != 0 ) x -= getTextWidth( fontIndex, text ) >> 1;
		else if(( anchor & 8 ) != 0 ) x -= getTextWidth( fontIndex, text );

		if(( anchor & 2 ) != 0 ) y -= ( lineHeights[ fontIndex ] >> 1 );
		else if(( anchor & 32 ) != 0 ) y -= ( lineHeights[ fontIndex ] );

		final int textLen = text.length;

		for( int pos = 0; pos < textLen; ++pos )
		{
			// A space at index 0 is skipped when drawing, and getTextWidth does not count it.
			if(( text[ pos ] == 32 ) && ( pos > 0 )) x += 3;		// space between words
			else if(( text[ pos ] == 32 ) && ( pos == 0 ))
			{
			}
			else
			{
				int ch = text[ pos ];
				// Bytes are signed, so codes 128 to 255 arrive negative. For example, -23 becomes
				// 233, which keeps the index inside the 256-entry table.
				if( ch < 0 ) ch += 256;
				if( char_mode == 1 ) ch = ( char )UNI_toCaps( ch );
				final int glyphNum = charToGlyph[ fontIndex ][ ch ];
				int offX = glyphMetrics[ fontIndex ][ glyphNum ][ 0 ];
				int offY = glyphMetrics[ fontIndex ][ glyphNum ][ 1 ];
				final int w = glyphMetrics[ fontIndex ][ glyphNum ][ 2 ];
				final int h = glyphMetrics[ fontIndex ][ glyphNum ][ 3 ];
				// Glyphs overlap their neighbour by one pixel (x advances by w - 1). A glyph at
				// the sheet's left edge gets that pixel back here.
				if( offX == 0 ) x++;
				// All glyphs share one sheet, so clipping to this glyph's cell hides its
				// neighbours on the sheet. The caller's clip is restored after the loop.
				g.setClip( x, y, w, h );
				g.drawImage( glyphImages[ fontIndex ], x - offX, y - offY, 0 );
				x += w - 1;

			}
		}
		g.setClip( clip_x, clip_y, clip_w, clip_h );
	}

	public static int getTextWidth(int fontIndex, byte[] text)
	{
		int charMode = upperCaseMode;
		int x = 0;

		final int len = text.length;

		for( int pos = 0; pos < len; ++pos )
		{
			if( text[ pos ] == 32 ) x += pos > 0 ? 3 : 0;		// space between words
			else
			{
				int ch = text[ pos ];
				if( ch < 0 ) ch += 256;
				if( charMode == 1 ) ch = ( char )UNI_toCaps( ch );
				final int v = charToGlyph[ fontIndex ][ ch ];
				// This must mirror the drawing loop exactly. Example: w = 6 with offX = 0 adds 1 +
				// 5 = 6 pixels, while offX > 0 adds 5.
				if( glyphMetrics[ fontIndex ][ v ][ 0 ] == 0 ) x++;
				x += glyphMetrics[ fontIndex ][ v ][ 2 ] - 1;
			}
		}
		return x;
	}

	public static int getLineHeight( int fontIndex )
	{
		return lineHeights[ fontIndex ];
	}

	public static int getCharWidth( byte c0, int f0 )
	{
		int f = f0;
		final byte c = c0;
		int charMode = upperCaseMode;
		// A space is always 3 pixels, whatever the font.
		if( c == 32 ) return 3;
		int a0 = c;
		if( a0 < 0 ) a0 += 256;
		if( charMode == 1 ) a0 = ( char )UNI_toCaps( a0 );
		a0 = charToGlyph[ f ][ a0 ];
		// This gives the same per-glyph advance as getTextWidth: w when offX is 0, and w - 1
		// otherwise.
		if( glyphMetrics[ f ][ a0 ][ 0 ] == 0 ) return glyphMetrics[ f ][ a0 ][ 2 ];
		else return glyphMetrics[ f ][ a0 ][ 2 ] - 1;
	}

	public static void loadFont(int fontIndex, int imageResource, int maskResource, int infoResource)
	{

		// Load the image and the font info data.
		try
		{
			byte[] buf = Resources.readResource( imageResource );
			// The unmasked image is needed first because its size decides how the coordinates
			// below are encoded.
			glyphImages[ fontIndex ] = Image.createImage( buf, 0, buf.length );

			InputStream is = Resources.openStream( infoResource );
			// Single unsigned bytes, so the line height and glyph count are each limited to 255.
			lineHeights[ fontIndex ] = is.read();
			int nglyphs = is.read();
			glyphMetrics[ fontIndex ] = new int[ nglyphs ][ 4 ];

			for( int n = 0; n < nglyphs; n++ )
			{
				// Determine how many bytes are required to store the x coordinate (i.e. do we need a byte, or a short?)
				if( glyphImages[ fontIndex ].getWidth() <= 254 )
				{
					glyphMetrics[ fontIndex ][ n ][ 0 ] = is.read();
				}
				else
				{
					glyphMetrics[ fontIndex ][ n ][ 0 ] = (( int )is.read() << 8 ) | (( int )is.read() & 0xff );
				}

				// Same as for x coord.
				if( glyphImages[ fontIndex ].getHeight() <= 254 )
				{
					glyphMetrics[ fontIndex ][ n ][ 1 ] = is.read();
				}
				else
				{
					glyphMetrics[ fontIndex ][ n ][ 1 ] = (( int )is.read() << 8 ) | (( int )is.read() & 0xff );
				}

				// Width
				int v = ( int )is.read();
				int v2 = ( int )is.read();
				glyphMetrics[ fontIndex ][ n ][ 2 ] = ( v << 16 ) | v2;

				// Height
				v = ( int )is.read();
				v2 = ( int )is.read();
				glyphMetrics[ fontIndex ][ n ][ 3 ] = ( v << 16 ) | v2;

				// Number of character-to-glyph mappings for this character.
				int nmapChar = ( int )is.read();

				// Determine the indices of each character mapped to this glyph.
				for( int i = 0; i < nmapChar; i++ )
				{
					// If a code is listed under several glyphs, the later glyph wins.
					int ch = (( int )is.read() & 0xff );
					charToGlyph[ fontIndex ][ ch ] = n;
				}
			}
			is.close();
		}
		catch( Exception e ){}

		// Attempt to load the optional font mask.
		if( maskResource !=  -1 )
		{
			try
			{
				// The first image is released before the masked copy is decoded, so both never sit
				// in memory at once. If this block fails, the slot stays null.
				glyphImages[ fontIndex ] =  null;
				System.gc();

				byte[] srcData = null;

				InputStream is = Resources.openStream( imageResource );
				// available() is taken as the whole resource length, and a single read is expected
				// to fill the buffer.
				srcData = new byte[ is.available() ];
				is.read( srcData );
				is.close(); is = null;

				is = Resources.openStream( maskResource );
				byte[] maskData = new byte[ is.available() ];
				is.read( maskData );
				is.close(); is = null;

				srcData = Drawing.replaceChunk(srcData, maskData);

				glyphImages[ fontIndex ] = Image.createImage( srcData, 0, srcData.length );

				 srcData =  null;
			}
			catch( Exception e )
			{
			}
			System.gc();
		}
	}

	public static int measureText( int fontIndex, byte[] text, int offset, int end )
	{
		return measureRange( fontIndex, text, offset, end, upperCaseMode );
	}

	/**
	 * This method measures a range of text.
	 * @param fontIndex The font to measure the text with.
	 * @param text The buffer containing the text.
	 * @param offset The index of the first character to measure.
	 * @param end The index after the last character to measure.
	 * @param charMode 1 to measure the text in upper case.
	 * @return The width of the text range.
	 */
	private static int measureRange( int fontIndex, byte[] text, int offset, int end, int charMode )
	{
		int x = 0;
		// end is exclusive, and the indices are absolute positions in text.
		for( int pos = offset, endPos = end; pos < endPos; pos++ )
		{
			if( text[ pos ] == 32 ) x += pos > 0 ? 3 : 0;		// space between words
			else
			{
				int ch = text[ pos ];
				if( ch < 0 ) ch += 256;
				if( charMode == 1 ) ch = ( char )UNI_toCaps( ch );
				final int v = charToGlyph[ fontIndex ][ ch ];
				if( glyphMetrics[ fontIndex ][ v ][ 0 ] == 0 ) x++;
				x += glyphMetrics[ fontIndex ][ v ][ 2 ] - 1;
			}
		}
		return x;
	}

	/**
	 * Draws a section of text from the specified array.
	 * @param fontIndex The font to draw the text with (this must already be set up).
	 * @param g The device to draw the text to.
	 * @param buffer The buffer containing the text.
	 * @param bufferOffset The offset into the buffer where the text begins.
	 * @param bufferEnd The index in the buffer after the last character to draw.
	 * @param x The horizontal placement for the text
	 * @param y The vertical placement for the text
	 * @param anchor The value specifying the alignment of the text.
	 */
	public static void drawTextAligned( int fontIndex, Graphics g, byte[] buffer, int bufferOffset, int bufferEnd, int x, int y, int anchor )
	{
		int char_mode = upperCaseMode;
		int color_to_draw = 0;
		int hMult = 0;
		int hDiv = 0;
		int vMult = 0;
		int vDiv = 0;
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_w = g.getClipWidth();
		int clip_h = g.getClipHeight();

		// Adjust the starting x position based on the specified alignment
		if(( anchor & 1 ) != 0 ) x -= measureRange( fontIndex, buffer, bufferOffset, bufferEnd, char_mode ) >> 1;
		else if(( anchor & 8 ) != 0 ) x -= measureRange( fontIndex, buffer, bufferOffset, bufferEnd, char_mode );

		// Adjust the starting y position based on the specified alignment
		if(( anchor & 2 ) != 0 ) y -= ( lineHeights[ fontIndex ] >> 1 );
		else if(( anchor & 32 ) != 0 ) y -= ( lineHeights[ fontIndex ] );

		for( int pos = bufferOffset, endPos = bufferEnd; pos < endPos; pos++ )
		{
			// The check is against buffer index 0, not bufferOffset, so a leading space inside a
			// range is still drawn as 3 pixels.
			if(( buffer[ pos ] == 32 ) && ( pos > 0 )) x += 3;		// space between words
			else if(( buffer[ pos ] == 32 ) && ( pos == 0 ))
			{
			}
			else
			{
				int ch = buffer[ pos ];
				if( ch < 0 ) ch += 256;
				if( char_mode == 1 ) ch = ( char )UNI_toCaps( ch );
				final int glyphNum = charToGlyph[ fontIndex ][ ch ];
				int offX = glyphMetrics[ fontIndex ][ glyphNum ][ 0 ];
				int offY = glyphMetrics[ fontIndex ][ glyphNum ][ 1 ];
				final int w = glyphMetrics[ fontIndex ][ glyphNum ][ 2 ];
				final int h = glyphMetrics[ fontIndex ][ glyphNum ][ 3 ];
				if( offX == 0 ) x++;
				g.setClip( x, y, w, h );
				g.drawImage( glyphImages[ fontIndex ], x - offX, y - offY, 0 );
				x += w - 1;

			}
		}
		g.setClip( clip_x, clip_y, clip_w, clip_h );
	}

	// Maps a lowercase character code to the code of its uppercase glyph.
	private static final int UNI_toCaps(int c)
	{
		int to = c;
		// ASCII lowercase letters sit 32 above their uppercase forms. For example, 'a' (97)
		// becomes 'A' (65).
		if( c >= ( int )'a' && c <= ( int )'z' ) to = (( int )c ) - 32;
		else
		{
			switch( c )
			{
				case 0x00e0: // à
					to = 0x00c0; // À
					break;
				case 0x00e1: // á
					to = 0x00c1; // Á
					break;
				case 0x00e2: // â
					to = 0x00c2; // Â
					break;
				case 0x00e3: // ã
					to = 0x00c3; // Ã
					break;
				case 0x00e4: {// ä
					to = 0x00c4; // Ä
				}
				break;
				case 0x00e5: // å
					to = 0x00c5; // Å
					break;
				case 0x00e6: // æ
					to = 0xc6; // Æ
					break;
				case 0x00e7: // ç
					to = 0x00c7; // Ç
					break;
				case 0x00e8: // è
					to = 0x00c8; // È
					break;
				case 0x00e9: // é
					to = 0x00c9; // É
					break;
				case 0x00ea: // ê
					to = 0x00ca; // Ê
					break;
				case 0x00eb: // ë
					to = 0x00cb; // Ë
					break;
				case 0x00ec: // ì
					to = 0x00cc; // Ì
					break;
				case 0x00ed: // í
					to = 0x00cd; // Í
					break;
				case 0x00ee: // î
					to = 0x00ce; // Î
					break;
				case 0x00ef: // ï
					to = 0x00cf; // Ï
					break;
				case 0x00f1: // ñ
					to = 0x00d1; // Ñ
					break;
				case 0x00f3: // ó
					to = 0x00e6;
					break;
				case 0x00f4: // ô
					to = 0x00e7;
					break;
				case 0x00f5: // õ
					to = 0x00e8;
					break;
				case 0x00f6: // ö
					to = 0x00e9;
					break;
				case 0x00fa: // ú
					to = 0x00ee;
					break;
				case 0x00fb: // û
					to = 0x00ef;
					break;
				case 0x00fc: // ü
					to = 0x00f0;
					break;
			}
		}
		return to;
	}
}
