/*
 * A decode-only charset that reads UTF-8 but passes through each byte that cannot start a valid
 * sequence as the char of the same value, as Latin-1 would. newDecoder hands out the inner
 * decoder, which reports UNDERFLOW, OVERFLOW or a malformed overlong form. Only one- to three-byte
 * sequences decode, and newEncoder returns null.
 */
package com.braranex.android.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class Utf8FailoverCharset extends Charset {
    public Utf8FailoverCharset() {
        super("X-UTF-8-Failover", new String[]{"x-utf-8-failover", "X-UTF8-failover", "x-utf8-failover", "X-UTF8Failover", "x-utf8failover"});
    }

    public boolean contains(Charset cs) {
        return true;
    }

    public CharsetDecoder newDecoder() {
        return new Utf8FailoverDecoder(this);
    }

    public CharsetEncoder newEncoder() {
        return null;
    }

    private static final class Utf8FailoverDecoder extends CharsetDecoder {
        private Utf8FailoverDecoder(Charset charset) {
            // Both rates are 1.0: every path writes at most one char per byte it consumes.
            super(charset, 1.0f, 1.0f);
        }

        /**
         * Decodes UTF-8; a byte that does not start a valid sequence is passed through as a single char.
         * The input position is always left at the last fully decoded byte.
         */
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            CoderResult cresult;
            int mark = in.position();
            try {
                while (in.hasRemaining()) {
                    byte b = in.get();
                    // The top four bits choose the case: 0–7 is ASCII, 12–13 a two-byte lead
                    // (0xC0–0xDF), and 14 a three-byte lead (0xE0–0xEF). The rest, lone
                    // continuation bytes and 0xF0–0xFF, pass through. Masking with 15 drops the
                    // sign bits the shift copies in.
                    switch ((b >> 4) & 15) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (out.remaining() < 1) {
                                cresult = CoderResult.OVERFLOW;
                                return cresult;
                            } else {
                                out.put((char) b);
                                mark = in.position();
                                break;
                            }
                        case 12:
                        case 13:
                            // The lead is already taken, so this UNDERFLOW relies on finally
                            // rewinding to mark so the lead is read again with more input.
                            if (in.remaining() < 1) {
                                cresult = CoderResult.UNDERFLOW;
                                return cresult;
                            } else if (out.remaining() < 1) {
                                cresult = CoderResult.OVERFLOW;
                                return cresult;
                            } else {
                                byte b2 = in.get();
                                if (isContinuationByte(b2)) {
                                    // Example: C3 A9 gives 0x29 | (3 << 6) = 0xE9, 'é'.
                                    char c = (char) ((b2 & 63) | ((b & 31) << 6));
                                    // Results of 127 or less are overlong, such as C1 81 for 'A',
                                    // and are malformed over two bytes; mark still sits before the
                                    // lead, where a malformed run starts.
                                    if (c > 127) {
                                        out.put(c);
                                        mark = in.position();
                                        break;
                                    } else {
                                        cresult = CoderResult.malformedForLength(2);
                                        return cresult;
                                    }
                                } else {
                                    // push the byte back so it is decoded on its own
                                    in.position(in.position() - 1);
                                    mark = in.position();
                                    out.append((char) (b & 255));
                                    break;
                                }
                            }
                        case 14:
                            if (in.remaining() < 2) {
                                cresult = CoderResult.UNDERFLOW;
                                return cresult;
                            } else if (out.remaining() < 1) {
                                cresult = CoderResult.OVERFLOW;
                                return cresult;
                            } else {
                                // Here b3 holds the second byte of the sequence and b2 the third.
                                byte b3 = in.get();
                                if (isContinuationByte(b3)) {
                                    byte b2 = in.get();
                                    if (isContinuationByte(b2)) {
                                        // Example: E2 82 AC gives 0x2C | (2 << 12) | (2 << 6) =
                                        // 0x20AC, '€'.
                                        char c = (char) ((b2 & 63) | (((b & 15) << 12) | ((b3 & 63) << 6)));
                                        // Values of 2047 or less are overlong three-byte forms.
                                        if (c > 2047) {
                                            out.put(c);
                                            mark = in.position();
                                            break;
                                        } else {
                                            cresult = CoderResult.malformedForLength(3);
                                            return cresult;
                                        }
                                    }
                                    // The third byte is not a continuation, so the lead and second
                                    // byte go out as two chars and the third is pushed back, which
                                    // needs two slots; on OVERFLOW, finally rewinds all three.
                                    if (out.remaining() < 2) {
                                        cresult = CoderResult.OVERFLOW;
                                        return cresult;
                                    }
                                    in.position(in.position() - 1);
                                    mark = in.position();
                                    out.append((char) (b & 255));
                                    out.append((char) (b3 & 255));
                                    break;
                                } else {
                                    // The second byte is not a continuation, so it is pushed back
                                    // and only the lead goes out.
                                    in.position(in.position() - 1);
                                    mark = in.position();
                                    out.append((char) (b & 255));
                                    break;
                                }
                            }
                        // Example: the four-byte sequence F0 9F 98 80 comes out as four chars with
                        // those byte values, since each byte lands here.
                        default:
                            if (out.remaining() < 1) {
                                cresult = CoderResult.OVERFLOW;
                                return cresult;
                            }
                            out.append((char) (b & 255));
                            mark = in.position();
                            break;
                    }
                }
                cresult = CoderResult.UNDERFLOW;
                return cresult;
            } finally {
                // Each return leaves the input at mark, just past the last sequence fully written,
                // so the bytes of an unfinished sequence are offered again.
                in.position(mark);
            }
        }

        private static boolean isContinuationByte(byte b) {
            // True for bytes of the form 10xxxxxx, that is 0x80–0xBF.
            return (b & 0xC0) == 128;
        }
    }
}
