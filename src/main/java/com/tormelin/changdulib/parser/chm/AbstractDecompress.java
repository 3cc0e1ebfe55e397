/*
 * Supplies the shared machinery for LZX decompression: a bit reader over a byte array or stream,
 * Huffman decode-table building and symbol lookup, and reading of delta-coded code lengths. The
 * constructor sizes the sliding window from wndbits and creates an LZXstate holding four Stub
 * tables, for the pretree, main tree, length and aligned codes. Subclasses read code lengths with
 * READ_LENGTHS, turn them into lookup tables with BUILD_TABLE, then pull symbols with
 * READ_HUFFSYM, which is built on ENSURE_BITS, PEEK_BITS and REMOVE_BITS. Malformed data and
 * stream errors surface as the unchecked IllegalDataException and IoException. The memcpy helpers
 * and little-endian getters copy and parse raw bytes.
 */
package com.tormelin.changdulib.parser.chm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractDecompress {
    /**
     * Status codes: DECR_OK is 0, and the other values classify failures by kind.
     */
    public static final int DECR_DATAFORMAT = 1;
    public static final int DECR_IOEXCEPTION = 3;
    public static final int DECR_EXCEPTION = 4;
    public static final int DECR_ILLEGALDATA = 2;
    public static final int DECR_OK = 0;
    /**
     * Bit-reader state. bb holds up to 32 pending bits left-aligned, with the next bit at bit 31,
     * and bl counts how many are valid. Input comes from either the array ip or the stream in, and
     * index counts the bytes consumed.
     */
    static protected class lzx_bits {
        long bb;
        
        int bl;
        
        final byte[] ip;
        
        final InputStream in;
        
        int index;
        
        final int length;
        
        public lzx_bits(int bitBuffer, int bitLength, byte[] bytes) {
            // Masking keeps the 32-bit buffer unsigned inside the long.
            this.bb = bitBuffer & 0xffffffffl;
            this.bl = bitLength;
            this.ip = bytes;
            this.in = null;
            this.index = 0;
            this.length = bytes.length;
        }

        public lzx_bits(int bitBuffer, int bitLength, InputStream stream, int length) {
            this.bb = bitBuffer & 0xffffffffl;
            this.bl = bitLength;
            this.ip = null;
            this.in = stream;
            this.index = 0;
            this.length = length;
        }
        
        public int read() {
            try {
                byte b;
                if (ip != null) {
                    b = ip[index++];
                } else {
                    b = (byte)in.read();
                    index++;
                }
                return toInt(b);
            } catch (IOException e) {
                throw new IoException(e);
            }
        }
        
        /**
         * Reads a little-endian 16-bit value; for example, the bytes 0x34 then 0x12 give 0x1234.
         */
        public int readShort() {
            try {
                int b0, b1;
                if (ip != null) {
                    b0 = ip[index++] & 0xff;
                    b1 = ip[index++] & 0xff;
                } else {
                    b0 = in.read();
                    b1 = in.read();
                    index += 2;
                }
                return toShort(b0 | (b1 << 8));
            } catch (IOException e) {
                throw new IoException(e);
            }
        }
        
        /**
         * Reads a little-endian 32-bit value; the array path delegates to getInt with the same
         * byte order.
         */
        public int readInt() {
            try {
                int b0, b1, b2, b3;
                if (ip != null) {
                    int result = getInt(ip, index);
                    index += 4;
                    return result; 
                } else {
                    b0 = in.read();
                    b1 = in.read();
                    b2 = in.read();
                    b3 = in.read();
                    index += 4;
                }
                return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
            } catch (IOException e) {
                throw new IoException(e);
            }
        }
    }
    /**
     * Unchecked wrapper, so that the bit-reading helpers can pass IOException up without throws
     * clauses.
     */
    static protected class IoException extends RuntimeException {
        private static final long serialVersionUID = 1l;
        IoException(Throwable e) {
            super(e);
        }
    }
    /**
     * One Huffman decode table. table has 2^TABLEBITS direct entries plus 2*MAXSYMBOLS slots for
     * tree nodes of longer codes. For example, the pretree gets 64 + 40 = 104 shorts and a len
     * array of 84 entries, the extra 64 absorbing length runs that overshoot.
     */
    static protected class Stub {
        byte [] len;
        short  [] table;
        int TABLEBITS;
        int MAXSYMBOLS;
        public Stub(int _TABLEBITS, int _MAXSYMBOLS) {
            LZX_DECLARE_TABLE(_TABLEBITS, _MAXSYMBOLS);
            this.TABLEBITS = _TABLEBITS;
            this.MAXSYMBOLS = _MAXSYMBOLS;
        }

        private void LZX_DECLARE_TABLE(int tbits, int maxsyms) {
            table = new short[(1<<tbits) + (maxsyms<<1)];
            len = new byte[maxsyms + 64];
        }

    }
    static protected class LZXstate {
        int R0, R1, R2;                       /* for the LRU offset system			*/
        int header_read;                      /* have we started decoding at all yet?		*/
        int main_elements;                    /* number of main tree elements			*/
        short block_type;                     /* type of the current block			*/
        int block_length;                     /* uncompressed length of this LZX block	*/
        int block_remaining;                  /* number of bytes left to decode in this block	*/
        int frames_read;                      /* the number of frames processed	*/
        int intel_filesize;                   /* magic header value used for transform	*/
        int intel_curpos;                     /* current offset in transform space		*/
        int intel_started;                    /* have we seen any translatable data yet?	*/

        Stub[] stubs; /* decoding tables for each kind of main tree element */	
        
        byte[] window;		/* the actual decoding window			*/
	    int   window_size;	/* window size (32Kb through 2Mb)		*/
	    int   window_posn;	/* current offset within the window		*/
	    int actual_size;	/* allocated size		*/
	    
	    public LZXstate() {
	        // The array order must match the PRETREE=0, MAINTREE=1, LENGTH=2 and ALIGNED=3
	        // constants that every accessor indexes with.
	        stubs = new Stub[4];
	        stubs[0] = new Stub(LZX_PRETREE_TABLEBITS, LZX_PRETREE_MAXSYMBOLS);
	        stubs[1] = new Stub(LZX_MAINTREE_TABLEBITS, LZX_MAINTREE_MAXSYMBOLS);
	        stubs[2] = new Stub(LZX_LENGTH_TABLEBITS, LZX_LENGTH_MAXSYMBOLS);
	        stubs[3] = new Stub(LZX_ALIGNED_TABLEBITS, LZX_ALIGNED_MAXSYMBOLS);
	    }
    }
    static protected class IllegalDataException extends RuntimeException {
        private static final long serialVersionUID = 1l;
        IllegalDataException(String method) {
            super(method);
        }
    }
    protected static final int ALIGNED = 3;
    protected static final int LENGTH = 2;
    protected static final int PRETREE = 0;
    protected static final int MAINTREE = 1;

    protected static final int LZX_MIN_MATCH = (2);
    protected static final int LZX_NUM_CHARS = (256);

    protected static final int LZX_PRETREE_NUM_ELEMENTS = 20;
    protected static final int LZX_ALIGNED_NUM_ELEMENTS = 8; /* aligned offset tree #elements	*/
    protected static final int LZX_NUM_PRIMARY_LENGTHS = 7;
    protected static final int LZX_NUM_SECONDARY_LENGTHS = 249;  /* length tree #elements			*/

    protected static final int LZX_PRETREE_MAXSYMBOLS = LZX_PRETREE_NUM_ELEMENTS;
    protected static final int LZX_PRETREE_TABLEBITS = 6;
    /**
     * 256 literals plus 8 entries for each of up to 50 position slots, giving 656 symbols.
     */
    protected static final int LZX_MAINTREE_MAXSYMBOLS = (LZX_NUM_CHARS + 50*8);
    protected static final int LZX_MAINTREE_TABLEBITS = 12;
    protected static final int LZX_LENGTH_MAXSYMBOLS = (LZX_NUM_SECONDARY_LENGTHS+1);
    protected static final int LZX_LENGTH_TABLEBITS = 12;
    protected static final int LZX_ALIGNED_MAXSYMBOLS = (LZX_ALIGNED_NUM_ELEMENTS);
    protected static final int LZX_ALIGNED_TABLEBITS = 7;

    protected static final int LZX_LENTABLE_SAFETY = 64;/* we allow length table decoding overruns	*/
    
    protected static final int LZX_BLOCKTYPE_INVALID = 0;
    protected static final int LZX_BLOCKTYPE_VERBATIM = 1;
    protected static final int LZX_BLOCKTYPE_ALIGNED = 2;
    protected static final int LZX_BLOCKTYPE_UNCOMPRESSED = 3;
    protected static final int ULONG_BITS = 32;

    protected static final byte[] extra_bits = {
        0,0,0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9,10,10,
        11,11,12,12,13,13,14,14,15,15,16,16,17,17,17,17,17,17,17,17,17,17,17,17,17,17,17
    };
    /**
     * Base match offset for each position slot, used together with extra_bits: the next base
     * equals the base plus 2^extra. For example, slot 6 has base 8 and 2 extra bits, so slot 7
     * starts at 12.
     */
    protected static final int[] position_base = {
        0,1,2,3,4,6,8,12,16,24,32,48,64,96,128,192,256,384,512,768,
        1024,1536,2048,3072,4096,6144,8192,12288,16384,24576,32768,49152,
        65536,98304,131072,196608,262144,393216,524288,655360,786432,
        917504,1048576,1179648,1310720,1441792,1572864,1703936,1835008,
        1966080,2097152
    };

    /**
     * Stays null when the constructor gets a wndbits value outside 15..21.
     */
    protected LZXstate pState;

    public AbstractDecompress(int wndbits) {
        init(wndbits);
    }

    /**
     * Returns false and leaves pState null when wndbits is out of range. Otherwise it allocates a
     * 2^wndbits window and starts decoding state from scratch.
     */
    private boolean init(int wndbits) {
        int wndsize = 1 << wndbits;
        pState = null;
        if (wndbits<15 || wndbits>21) {
            return false;
        }
        pState = new LZXstate();
        pState.window = new byte[wndsize];
        // Position slots are twice wndbits for 15..19, 42 for 20 and 50 for 21. For example,
        // wndbits 16 gives 32 slots, so main_elements = 256 + 32*8 = 512.
        int posn_slots = (wndbits==20)? 42 : ((wndbits==21)? 50 : wndbits << 1);
        pState.actual_size = pState.window_size = wndsize;
        pState.R0 = pState.R1 = pState.R2 = 1;
        pState.main_elements = LZX_NUM_CHARS + (posn_slots << 3);
        pState.header_read = 0;
        pState.frames_read = 0;
        pState.block_remaining = 0;
        pState.block_type = LZX_BLOCKTYPE_INVALID;
        pState.intel_curpos = 0;
        pState.intel_started = 0;
        pState.window_posn = 0;
        // Unlike reset, this clears only the first MAXSYMBOLS entries and not the 64-entry safety
        // tail; the freshly allocated arrays are already zero.
        for (int i = 0; i < LZX_MAINTREE_MAXSYMBOLS; i++ ) {
            LENTABLE(MAINTREE)[i] = 0;
        }
        for (int i = 0; i < LZX_LENGTH_MAXSYMBOLS; i++ ) {
            LENTABLE(LENGTH)[i] = 0;
        }
        return true;
    }

    /**
     * Returns to the start-of-stream state so a new stream can be decoded. The window array is
     * kept, and its bytes are not cleared.
     */
    void reset() {
        pState.R0 = pState.R1 = pState.R2 = 1;
        pState.header_read = 0;
        pState.frames_read = 0;
        pState.block_remaining = 0;
        pState.block_type = LZX_BLOCKTYPE_INVALID;
        pState.intel_curpos = 0;
        pState.intel_started = 0;
        pState.window_posn = 0;
        for (int i = 0; i < LZX_MAINTREE_MAXSYMBOLS + LZX_LENTABLE_SAFETY; i++ ) {
            LENTABLE(MAINTREE)[i] = 0;
        }
        for (int i = 0; i < LZX_LENGTH_MAXSYMBOLS + LZX_LENTABLE_SAFETY; i++ ) {
            LENTABLE(LENGTH)[i] = 0;
        }
    }
    
    /**
     * Refills 16 bits at a time, placing each little-endian word just below the bits already held.
     * For example, with bl=3 the shift is 13, so the new bits land at positions 28..13. n must be
     * at most 17 so that the shift never goes negative. It returns the last word read, or 0 when
     * no refill was needed.
     */
    protected int ENSURE_BITS(lzx_bits tmpBitBuf, int n) {
        int B = 0;
        while ((tmpBitBuf).bl < (n)) {
            B = tmpBitBuf.readShort();
            (tmpBitBuf).bb |= (long)B << ((ULONG_BITS)-16 - (tmpBitBuf).bl);
            (tmpBitBuf).bl += 16;
            (tmpBitBuf).bb &= 0xffffffffl;
        }
        return B;
    }

    /**
     * Drops the n consumed bits off the top and masks back to 32 bits.
     */
    protected void REMOVE_BITS(lzx_bits bitBuf, int n) {
        (bitBuf).bb <<= n;
        (bitBuf).bb &= 0xffffffffl;
        (bitBuf).bl -= n;
    }

    /**
     * Returns the top n bits without consuming them; the caller must have ensured at least n valid
     * bits.
     */
    protected int PEEK_BITS(lzx_bits bitBuf, int n) {
        return (int) ((bitBuf).bb>>(ULONG_BITS-(n)));
    }

    /**
     * For example, if bb starts with the bits 1011 and n is 4, the result is 11 and those four
     * bits are consumed.
     */
    protected int READ_BITS(lzx_bits bitBuf, int n) {
        ENSURE_BITS((bitBuf),(n));
        int tmp = PEEK_BITS((bitBuf),(n));
        REMOVE_BITS((bitBuf), (n));
        return tmp;
    }

    protected int TABLEBITS(int tabletype) {
        return pState.stubs[tabletype].TABLEBITS;
    }
    protected int MAXSYMBOLS(int tabletype) {
        return pState.stubs[tabletype].MAXSYMBOLS;
    }
    protected short[] SYMTABLE(int tabletype) {
        return pState.stubs[tabletype].table;
    }

    protected byte[] LENTABLE(int tabletype) {
        return pState.stubs[tabletype].len;
    }

    /**
     * A nonzero result means the lengths are over-subscribed, or incomplete while not all zero.
     */
    protected void BUILD_TABLE(int tabletype) {
        int result = make_decode_table(MAXSYMBOLS(tabletype), TABLEBITS(tabletype), LENTABLE(tabletype), SYMTABLE(tabletype));
        if (result != 0) {
            throw new IllegalDataException("BUILD_TABLE");
        }
    }
    
    /**
     * First indexes the table with the top TABLEBITS bits. Entries at or above MAXSYMBOLS are
     * tree-node numbers, so the walk continues one bit at a time from the bit just below those,
     * going to entry 2*node for a 0 bit and 2*node+1 for a 1. The code's full length is removed
     * only after the symbol is found. The 16-bit refill limits codes to 16 bits.
     */
    protected int READ_HUFFSYM(lzx_bits bitBuf, int tabletype) {
        int bitMask, nextSymbol;
        ENSURE_BITS((bitBuf),16);
        short[] symTable = SYMTABLE(tabletype);
        short symbol = symTable[PEEK_BITS((bitBuf),TABLEBITS(tabletype))];
        if (symbol>=MAXSYMBOLS(tabletype)){
            bitMask=1<<(ULONG_BITS-TABLEBITS((tabletype)));
            do {
                bitMask>>=1;
                nextSymbol=(symbol<<1)|(((bitBuf).bb&bitMask)!=0? 1 : 0);
                // The mask reaching zero means the walk ran past all 32 buffered bits, so the data
                // is rejected.
                if (bitMask==0) throw new IllegalDataException("READ_HUFFSYM");
                symbol=symTable[nextSymbol];
            } while (symbol>=MAXSYMBOLS(tabletype));
        }
        REMOVE_BITS((bitBuf),LENTABLE(tabletype)[symbol]);
        return symbol;
    }

    /**
     * Empties the buffer so that the next ENSURE_BITS refills from the reader's current position.
     */
    protected void INIT_BITSTREAM(lzx_bits bitBuf) {
        bitBuf.bl=0;
        bitBuf.bb=0l;
    }

    protected void READ_LENGTHS(lzx_bits bitBuf, int tabletype, int first, int last) {
        int result = lzx_read_lens(this.pState, LENTABLE(tabletype), (first), (last), bitBuf);
        if (result != 0) {
            throw new IllegalDataException("READ_LENGTHS");
        }
    }

    /**
     * Builds a canonical Huffman lookup table. Codes no longer than nbits fill 2^(nbits-length)
     * consecutive direct entries, shortest lengths first and in symbol order within a length. For
     * example, with nbits=6 a 2-bit code fills 16 entries. Longer codes are placed as tree nodes
     * after the direct area. Returns 1 on over-subscription, and 0 for a complete table or an
     * all-zero one.
     */
    private int make_decode_table(int nsyms,int nbits,byte[] length,short[] table) {
        short sym;
        int leaf, fill, pos, tablemask, next_symbol, i, j;
        byte bit_num;
        pos = 0;
        bit_num = 1;
        tablemask = 1<<nbits;
        next_symbol=tablemask>>1;
        fill=next_symbol;
        while (bit_num<=nbits) {
            for (sym=0;sym<nsyms;sym++) {
                if (length[sym]==bit_num) {
                    leaf=pos;
                    pos+=fill;
                    if (pos>tablemask) 	return 1;
                    j=fill;
                    while ((j--)!=0) {
                        table[leaf++]=sym;
                    }
                }
            }
            bit_num++;
            fill>>=1;
        }

        // Zeros the unused direct entries, then scales pos and tablemask by 2^16 so longer codes
        // can be tracked as fractional positions. A code of length nbits+1 advances pos by 2^15.
        if (pos!=tablemask) {
            for(sym=(short) pos;sym<tablemask;sym++){
                table[sym]=0;
            }
            pos<<=16;
            tablemask<<=16;
            fill=1<<15;
            while (bit_num<=16) {
                for (sym=0;sym<nsyms;sym++) {
                    if (length[sym]==bit_num) {
                        leaf=pos>>16;
                        // Allocates node numbers starting at 2^(nbits-1), which is always at least
                        // MAXSYMBOLS for the four tables here. This is what lets READ_HUFFSYM tell
                        // nodes from symbols.
                        for (i=0;i<bit_num-nbits;i++) {
                            if(table[leaf] == 0) {
                                table[(next_symbol<<1)] = table[(next_symbol<<1)+1] = 0;
                                table[leaf] = (short) next_symbol++;
                            }
                            leaf = table[leaf] & 0xffff;
                            leaf<<=1;
                            // The branch for step i comes from the code bit just below the
                            // direct-index bits, taken from the scaled position.
                            if (((pos>>(15-i))&1)!=0) {
                                leaf++;
                            }
                        }
                        table[leaf]=sym;
                        pos+=fill;
                        if (pos>tablemask) return 1;
                    }
                }
                fill>>=1;
                bit_num++;
            }
        }
        // The positions summed exactly to the table size, so the code is complete.
        if (pos==tablemask)	return 0;
        /* an incomplete table is only accepted when every length is zero */
        for(sym=0;sym<nsyms;sym++) {
            if (length[sym] != 0) {
                return 1;
            }
        }
        return 0;
    }
    /**
     * Reads 20 pretree lengths of 4 bits each and builds the pretree table. It then decodes
     * lengths[first..last) with pretree symbols 0..19, returning 0 unless a table build throws.
     */
    private int lzx_read_lens(LZXstate state, byte[] lengths, int first, int last, lzx_bits bitBuf) {
        int x,y,z;
        int i;

        /* read lengths for pretree (20 symbols, lengths stored in fixed 4 bits)	*/
        for (x=0; x<LZX_PRETREE_NUM_ELEMENTS; x++) {
            LENTABLE(PRETREE)[x]=(byte) (READ_BITS((bitBuf),4) & 0xFF);
        }
        BUILD_TABLE(PRETREE);

        /* loop on lengths */
        for (x=first; x<last; ) {
            /* read next pretree (Huffman-encoded) symbol 				*/
            z=READ_HUFFSYM((bitBuf), PRETREE);

            if (z==17) {
                /* code = 17, run of ([read 4 bits]+4) zeros	*/
                y=READ_BITS((bitBuf), 4);
                y+=4;
                for (i=0; i<y; i++) {
                    lengths[x++]=0;
                }
            } else if (z==18) {
                /* code = 18, run of ([read 5 bits]+20) zeros	*/
                y=READ_BITS((bitBuf), 5);
                // A run can be up to 31 + 20 = 51 entries and may overshoot last, which is why
                // each len array has 64 spare entries.
                y+=20;
                for (i=0;i<y; i++) {
                    lengths[x++]=0;
                }
            } else if (z==19) {
                /* code = 19, run of ([read 1 bit]+4) [read pretree symbol]	*/
                y=READ_BITS((bitBuf), 1);
                y+=4;
                z=READ_HUFFSYM((bitBuf), PRETREE);
                // Lengths are delta-coded modulo 17. For example, an old length of 3 with z=5
                // gives -2, which becomes 15.
                z=lengths[x]-z;
                if (z<0) {z+=17;}
                for (i=0;i<y; i++) {
                    lengths[x++]=(byte) z;
                }
            } else {
                /* code = 0 to 16, delta current length entry	*/
                z=lengths[x]-z;
                if (z<0) {z+=17;}
                lengths[x++]=(byte) z;
            }
        }

        return 0;
    }

    /**
     * Clips count to the room left in both arrays; for example, a 10-byte dst at offset 8 receives
     * at most 2 bytes.
     */
    public static void memcpy(byte[] dst, byte[] src, int count, int off_dst, int off_src) {
	    System.arraycopy(src, off_src, dst, off_dst, Math.min(Math.min(count, dst.length - off_dst), src.length - off_src));
	}
    /**
     * Copies up to count bytes in chunks of at most 1024 and stops early at end of stream; count
     * must not be negative.
     */
    public static void memcpy(OutputStream dst, InputStream src, int count) {
        byte[] buf = new byte[Math.min(1024, count)];
        while (count > 0) {
            try {
                int len = src.read(buf, 0, Math.min(count, buf.length));
                if (len < 0) {
    	            break;
    	        }
                dst.write(buf, 0, len);
                count -= len;
            } catch (IOException e) {
                throw new IoException(e);
            }
        }
    }
    
    /**
     * Loops over short reads, filling dst from off_dst, and stops at end of stream, leaving the
     * rest of the range untouched.
     */
    public static void memcpy(byte[] dst, InputStream src, int count, int off_dst) {
        int remain = count;
        while (remain > 0) {
            try {
                int offset = off_dst + count - remain;
                int len = src.read(dst, offset, remain);
                if (len < 0) {
                    break;
                }
                remain -= len;
            } catch (IOException e) {
                throw new IoException(e);
            }
        }
    }

    /**
     * Writes exactly count bytes starting at off_src; unlike the array version, count is not
     * clipped.
     */
    public static void memcpy(OutputStream dst, byte[] src, int count, int off_src) {
        try {
            dst.write(src, off_src, count);
        } catch (IOException e) {
            throw new IoException(e);
        }
    }

	/**
	 * Little-endian: the bytes 78 56 34 12 give 0x12345678.
	 */
	public static int getInt(byte[] buf, int off) {
        int b0 = buf[off + 0] & 0xff;
        int b1 = buf[off + 1] & 0xff;
        int b2 = buf[off + 2] & 0xff;
        int b3 = buf[off + 3] & 0xff;

        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }
	
	/**
	 * Little-endian and unsigned, giving a value from 0 to 65535.
	 */
	public static int getShort(byte[] buf, int off) {
        return ((buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8)) & 0xffff;
    }
	public static int toByte(int b) {
        return b & 0xff;
    }

    public static int toInt(byte b) {
        return b & 0xff;
    }

    public static int toInt(short b) {
        return b & 0xffff;
    }

    public static int toShort(int b) {
        return b & 0xffff;
    }
}
