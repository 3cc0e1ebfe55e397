/*
 * Decodes LZX-compressed data, the scheme CHM files use, producing one output frame per decompress
 * call. State that must last between frames lives in pState from AbstractDecompress: the sliding
 * window and its position, the repeated offsets R0 to R2, the current block type and remaining
 * length, and the Intel E8 data. LZXdecompress2 copies part of that state into locals at the start
 * and writes it back after a successful frame, so frames must be passed in stream order.
 * decompress maps everything to result codes: 0 for success, 1 when a run would cross the window
 * end, 2 for bad data and 4 for any other failure.
 */
package com.tormelin.changdulib.parser.chm;

public class Decompress extends AbstractDecompress
{
    private Decompress(int offset) {
        super(offset);
    }

    public static Decompress getInstance(int windowOffset) 
    {
        return new Decompress(windowOffset);
    }
    
    /**
     * Decodes exactly targetSize bytes into the window and then copies them to targetBuffer. A new
     * bit reader is built over compressedBuffer on every call, while the block state carries over
     * in pState, so one block may span several calls.
     */
    private int LZXdecompress2(byte[] compressedBuffer, byte[] targetBuffer, int compressSize, int targetSize)
    {
        // Initialize variables
        byte[] window = pState.window;
        int window_posn = pState.window_posn;
        int window_size = pState.window_size;
        int R0 = pState.R0;
        int R1 = pState.R1;
        int R2 = pState.R2;
        lzx_bits lb = new lzx_bits(0, 0, compressedBuffer);
        int i, j, togo = targetSize, this_run;
        int match_length, match_offset, match_end, runsrc, extra, verbatim_bits, aligned_bits;

        // Read header if necessary
        if (pState.header_read == 0) 
        {
            // Read header from the compressed data
            i = READ_BITS(lb, 1);
        	// Only the first frame carries this header. A set flag bit is followed by a 32-bit
        	// Intel file size, sent as two 16-bit reads with the high half first. A size of 0
        	// turns E8 translation off for the whole stream.
        	if(i != 0)
        	{
        		i = READ_BITS(lb, 16);
        		j = READ_BITS(lb, 16);
        		i = (i << 16) | j;
        	}
        	else
        	{
        		i = 0;
        	}
            pState.intel_filesize = i; 
            pState.header_read = 1;
        }

        // Main decoding loop
        while (togo > 0)
        {

            // A new block header is read only after the previous block is used up.
            if (pState.block_remaining == 0) 
            {
                // block type 3: uncompressed
                if (pState.block_type == 3)
                {
                    // An uncompressed block of odd length is followed by one padding byte.
                    // Skipping it and restarting the bit reader places the next header on the
                    // right byte.
                    if ((pState.block_length & 1) == 1) lb.index++; // realign bitstream to word
                    INIT_BITSTREAM(lb);
                }
            	// The type takes 3 bits and the length 24, read as 16 and then 8 bits. For
            	// example, i = 1 and j = 0 give 256.
            	i = READ_BITS(lb, 3);
                pState.block_type = (short)i;
            	i = READ_BITS(lb, 16);
            	j = READ_BITS(lb, 8);
                pState.block_remaining = pState.block_length = (i << 8) | j;

                // read individual block headers
                switch (pState.block_type) 
                {
                case 2: // aligned
                    // Eight 3-bit code lengths make the aligned-offset tree. There is no break, so
                    // the verbatim header is read next.
                    for (i = 0; i < 8; i++) { j = READ_BITS(lb, 3); LENTABLE(3)[i] = (byte)j; }
                    BUILD_TABLE(3);
                    // rest of aligned header is same as verbatim
                case 1: // verbatim
                    // The main tree's lengths come in two runs, first the 256 literals and then
                    // the match symbols up to main_elements, and its table is built only after
                    // both.
                    READ_LENGTHS(lb, 1, 0, 256);
                    READ_LENGTHS(lb, 1, 256, pState.main_elements);
                    BUILD_TABLE(1);
                    // A nonzero code length for symbol 0xE8 means literal E8 bytes can occur,
                    // which enables the Intel translation at the end.
                    if (LENTABLE(1)[0xE8] != 0) pState.intel_started = 1;

                    // The length tree has 249 symbols and supplies the extra length when a match's
                    // length header is 7.
                    READ_LENGTHS(lb, 2, 0, 249);
                    BUILD_TABLE(2);
                    break;

                case 3: // uncompressed
                    // Raw bytes can contain E8 values, so translation is enabled for every
                    // uncompressed block.
                    pState.intel_started = 1;
                	// The repeat offsets are stored as raw 32-bit values. When more than 16 bits are
                	// buffered, the last word read (just before the input position) is R0's low half,
                	// so only 10 raw bytes remain instead of 12.
                	ENSURE_BITS(lb, 16);
                	if (lb.bl > 16)
                	{
                		int lowHalf = (compressedBuffer[lb.index - 2] & 0xFF) | ((compressedBuffer[lb.index - 1] & 0xFF) << 8);
                		int highHalf = compressedBuffer[lb.index] & 0xFF;
                		highHalf = highHalf | ((compressedBuffer[lb.index + 1] & 0xFF) << 8);
                		R0 = (highHalf << 16) | lowHalf;
                		R1 = getInt(compressedBuffer, lb.index + 2);
                        R2 = getInt(compressedBuffer, lb.index + 6);
                        lb.index += 10;
                	}
                	else
                	{
                		R0 = getInt(compressedBuffer, lb.index);
                		R1 = getInt(compressedBuffer, lb.index + 4);
                        R2 = getInt(compressedBuffer, lb.index + 8);
                        lb.index += 12;
                	}
                    break;

                default:
                    return 2;
                }

            }

            // buffer exhaustion check: reading slightly past the end is only
            // accepted while at least 16 bits are still in the bit buffer
            if (lb.index > lb.ip.length)
            {
                // For example, with a 100-byte buffer, index 102 is still accepted while 16 or
                // more bits are buffered, but 103 never is.
                if (lb.index > (lb.ip.length + 2) || lb.bl < 16)
                    return 2;
            }

            // Each pass decodes min(block_remaining, togo) bytes. A block of 40000 bytes with
            // 32768 still to go gives a run of 32768 and leaves 7232 for the next frame. Because
            // window_size is a power of two, the mask below wraps position 32768 of a 32768-byte
            // window to 0.
            while ((this_run = pState.block_remaining) > 0 && togo > 0) 
            {
                if (this_run > togo) this_run = togo;
                togo -= this_run;
                pState.block_remaining -= this_run;

                // apply 2^x-1 mask
                window_posn &= window_size - 1;
                // runs can't straddle the window wraparound
                if ((window_posn + this_run) > window_size)
                    return 1;

                switch (pState.block_type) 
                {

                case 1: // verbatim
                    while (this_run > 0) 
                    {
                        // Table 1 is the main tree: a symbol below 256 is a literal byte, and any
                        // higher symbol is a match.
                        int main_element = READ_HUFFSYM(lb, 1);
                        if (main_element < 256)
                        {
                            // literal: 0 to 255
                            window[window_posn] = (byte)toByte(main_element);
                            this_run--;
                            window_posn++;
                        } 
                        else
                        {
                            // match: 256 + ((slot<<3) | length_header (3 bits))
                            main_element -= 256;

                            // For example, symbol 303 leaves 47: the length header is 7 and the
                            // slot is 5. A length footer of 10 then gives a length of 7 + 10 + 2 =
                            // 19.
                            match_length = main_element & 7;
                            if (match_length == 7) 
                            {
                                int length_footer = READ_HUFFSYM(lb, 2);
                                match_length += length_footer;
                            }
                            match_length += 2;

                            match_offset = main_element >> 3;

                            // Slots 0 to 2 reuse the last three offsets. Any higher slot decodes a
                            // fresh offset, which then moves R0 and R1 down one place.
                            if (match_offset > 2)
                            {
                                // not repeated offset
                                if (match_offset != 3)
                                {
                                    // Slot 3 reads no bits and maps straight to offset 1. Higher
                                    // slots add extra_bits[slot] raw bits to position_base[slot] -
                                    // 2.
                                    extra = extra_bits[match_offset];
                                    verbatim_bits = READ_BITS(lb, extra);
                                    
                                    match_offset = position_base[match_offset] - 2 + verbatim_bits;
                                }
                                else
                                    match_offset = 1;

                                // update repeated offset LRU queue
                                R2 = R1;
                                R1 = R0;
                                R0 = match_offset;
                            }
                            else if (match_offset == 0)
                                match_offset = R0;
                            else if (match_offset == 1)
                            {
                                // Using R1 or R2 swaps it with R0, so the offset used for the copy
                                // below is always in R0.
                                match_offset = R1;
                                R1 = R0;
                                R0 = match_offset;
                            }
                            else // match_offset == 2
                            {
                                match_offset = R2;
                                R2 = R0;
                                R0 = match_offset;
                            }

                            // runsrc is where the copy reads from. A negative value lies before
                            // the window start and is read from the window's end. For example,
                            // with a 32768-byte window, position 2 and R0 of 5, runsrc is -3, so
                            // three bytes come from 32765 to 32767 and the rest from 0 on.
                            runsrc = window_posn - R0;
                            match_end = window_posn + match_length;
                            // A match may not run past the window end, and one that would is
                            // reported as bad data.
                            if (match_end > window_size)
                                return 2;
                            // this_run can drop below zero when a match is longer than the rest of
                            // the run, and that ends the loop.
                            this_run -= match_length;

                            // copy any wrapped around source data
                            while (runsrc < 0 && (match_length--) > 0)
                                window[window_posn++] = window[window_size + runsrc++];

                            // copy match data
                            while ((match_length--) > 0)
                                window[window_posn++] = window[runsrc++];
                            window_posn = match_end;
                        }
                    }
                    break;

                case 2: // aligned
                    while (this_run > 0) 
                    {
                        int main_element = READ_HUFFSYM(lb, 1);
                        if (main_element < 256)
                        {
                            // literal: 0 to 255
                            window[window_posn] = (byte)toByte(main_element);
                            this_run--;
                            window_posn++;
                        } 
                        else 
                        {
                            // match: 256 + ((slot<<3) |
                            // length_header (3 bits))
                            main_element -= 256;

                            match_length = main_element & 7;
                            if (match_length == 7) 
                            {
                                int length_footer = READ_HUFFSYM(lb, 2);
                                match_length += length_footer;
                            }
                            match_length += 2;

                            match_offset = main_element >> 3;

                            if (match_offset > 2) 
                            {
                                // not repeated offset
                                extra = extra_bits[match_offset];
                                match_offset = position_base[match_offset] - 2;
                                // With more than 3 extra bits, the top extra - 3 bits are read raw
                                // and shifted left by 3, and the low 3 bits come from the aligned
                                // tree. For example, extra 5 reads 2 raw bits; a value of 2 adds
                                // 16, and an aligned symbol of 5 adds 5, for position_base[slot] -
                                // 2 + 21.
                                if (extra > 3)
                                {
                                    // verbatim and aligned bits
                                    extra -= 3;
                                    verbatim_bits = READ_BITS(lb, extra);
                                    match_offset += (verbatim_bits << 3);
                                    aligned_bits = READ_HUFFSYM(lb, 3);
                                    match_offset += aligned_bits;
                                } 
                                else if (extra == 3)
                                {
                                    // aligned bits only
                                    aligned_bits = READ_HUFFSYM(lb, 3);
                                    match_offset += aligned_bits;
                                } 
                                else if (extra > 0)
                                { 
                                    // extra > 0, i.e. 1 or 2
                                    // verbatim bits only
                                    verbatim_bits = READ_BITS(lb, extra);
                                    match_offset += verbatim_bits;
                                } 
                                else
                                {
                                    // extra == 0
                                    match_offset = 1;
                                }

                                // update repeated offset LRU queue
                                R2 = R1;
                                R1 = R0;
                                R0 = match_offset;
                            } 
                            else if (match_offset == 0)
                            {
                                match_offset = R0;
                            } 
                            else if (match_offset == 1) 
                            {
                                match_offset = R1;
                                R1 = R0;
                                R0 = match_offset;
                            } 
                            else 
                            {
                                // match_offset == 2
                                match_offset = R2;
                                R2 = R0;
                                R0 = match_offset;
                            }

                            runsrc = window_posn - R0;
                            match_end = window_posn + match_length;
                            if (match_end > window_size)
                                return 2;
                            this_run -= match_length;

                            // copy any wrapped around source data
                            while (runsrc < 0 && (match_length--) > 0)
                                window[window_posn++] = window[window_size + runsrc++];

                            // copy match data
                            while ((match_length--) > 0)
                                window[window_posn++] = window[runsrc++];
                            window_posn = match_end;
                        }
                    }
                    break;

                case 3: // uncompressed
                    if ((lb.index + this_run) > lb.ip.length)
                        return 2; // too many input bytes required
                    // The raw bytes go straight from the input into the window, and lb.index moves
                    // past them so later reads resume after the data.
                    memcpy(window, compressedBuffer, this_run, window_posn, lb.index);
                    lb.index += this_run;
                    window_posn += this_run;
                    break;

                default:
                    return 2;
                }

            }
        }

        // A frame that ends before all targetSize bytes were produced is treated as bad data.
        if (togo != 0)
            return 2;
        // The frame is the last targetSize bytes written to the window, and a position of 0 means
        // they end at the window's end. For example, a 65536-byte window at position 40000 with a
        // target of 32768 copies from 7232.
        memcpy(targetBuffer, window, targetSize, 0, (((window_posn == 0) ? window_size : window_posn) - targetSize));
        // Writing the locals back lets the next frame continue from this point.
        pState.window_posn = window_posn;
        pState.R0 = R0;
        pState.R1 = R1;
        pState.R2 = R2;

        // intel E8 decoding
        if ((pState.frames_read++ < 32768) && (pState.intel_filesize != 0))
        {
            // Translation runs only during the first 32768 frames and only when a file size was
            // given, and frames_read counts every frame. A frame of 6 bytes or fewer, or one
            // decoded before E8 bytes could occur, only advances intel_curpos, which keeps later
            // positions right.
            if (targetSize > 6 && pState.intel_started != 0)
            {
                // The last 10 bytes are never scanned, which keeps every 4-byte operand inside the
                // frame. With 32768 bytes, only indexes below 32758 are checked for E8.
                i = 0; j = targetSize - 10;
                int curpos = pState.intel_curpos;
                int filesize = pState.intel_filesize;
                pState.intel_curpos = curpos + targetSize;

                while (i < j)
                {
                    // curpos is the position in the output stream of the byte being examined.
                    if ((targetBuffer[i++] & 0xFF) != 0xE8) { curpos++; continue; }
                    int abs_off = getInt(targetBuffer, i);
                    // Only values from -curpos up to, but not including, filesize are converted. A
                    // non-negative value becomes abs_off - curpos, and a negative one becomes
                    // abs_off + filesize. For example, curpos 100 and value 150 give 50, and value
                    // -20 with file size 1000 gives 980.
                    if ((abs_off >= -curpos) && (abs_off < filesize))
                    {
                        int rel_off = (abs_off >= 0) ? abs_off - curpos : abs_off + filesize;
                        // The result is written back little-endian, low byte first.
                        targetBuffer[i] = (byte)(rel_off & 0xFF);
                        targetBuffer[i+1] = (byte)((rel_off >> 8) & 0xFF);
                        targetBuffer[i+2] = (byte)((rel_off >> 16) & 0xFF);
                        targetBuffer[i+3] = (byte)((rel_off >> 24) & 0xFF);
                    }
                    // The operand is skipped, and curpos moves 5 to cover the E8 byte and its 4
                    // operand bytes.
                    i += (4);
                    curpos += (5);
                }
            }
            else
            {
            	pState.intel_curpos += targetSize;
            }
        }

        return 0;
    }

    /**
     * IllegalDataException maps to the same code 2 as the format errors found inside. Any other
     * Throwable, such as an ArrayIndexOutOfBoundsException from a short buffer, maps to 4.
     */
    public int decompress(byte[] compressedBuffer, byte[] targetBuffer, int compressSize, int targetSize) 
    {       
        try
        {
            return LZXdecompress2(compressedBuffer, targetBuffer, compressSize, targetSize);
        }
        catch (IllegalDataException e)
        {
            return 2;
        }
        catch(Throwable e)
        {
            return 4;
        }
    }
}
