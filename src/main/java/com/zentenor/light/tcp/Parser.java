/*
 * Parses a byte stream into Packet frames one byte at a time, keeping its place in the frame
 * between calls. A frame is the header bytes '$', 'X', 'Z', then one type byte, a two-byte
 * big-endian length and that many payload bytes. The call that completes a frame returns its
 * Packet, and every other call returns null.
 */
package com.zentenor.light.tcp;

public class Parser {
    /**
     * Each constant names the step just finished, and the switch on states + 1 picks the byte
     * expected next.
     */
    private static final int IDLE = 0x01;
    private static final int STX1 = 0x02;
    private static final int STX2 = 0x03;
    private static final int STX3 = 0x04;
    private static final int TYPE = 0x05;
    private static final int LEN_H = 0x06;
    private static final int LEN_L = 0x07;

    private static final int DATA = 0x08;
    private static final int FCS1 = 0x09;
    private static final int FCS2 = 0x0a;

    private boolean msg_received;
    private Packet packet = null;
    private int states;


    public Parser() {
        states = IDLE;
    }


    public Packet message_parse_char(byte b) {
        msg_received = false;

        // states stays at LEN_L while payload bytes are collected
        switch (states + 1) {
            case STX1:
                // A byte that does not match the header returns the parser to IDLE and is dropped,
                // not tested as a new '$'.
                if (b == '$')
                    states = STX1;
                else
                    states = IDLE;
                break;
            case STX2:
                if (b == 'X')
                    states = STX2;
                else
                    states = IDLE;
                break;
            case STX3:
                if (b == 'Z')
                    states = STX3;
                else
                    states = IDLE;
                break;
            case TYPE:
                // Each frame gets a new Packet, so a Packet already returned is not changed by
                // later bytes.
                packet = new Packet();
                packet.type = b;
                states = TYPE;
                break;
            case LEN_H:
                states = LEN_H;
                packet.len = b & 0xFF;
                break;
            case LEN_L:
                states = LEN_L;
                // Shifts the high byte left by 8 and ORs in the low byte, so 0x00 then 0x0C gives
                // len 12.
                packet.len = (packet.len << 8) | (b & 0xFF);
                packet.setPayloadLength(packet.len);
                break;
            case DATA:
                packet.payload.add(b);
                if (packet.payloadIsFilled()) {
                    states = IDLE;
                    msg_received = true;
                }
                break;
            default:
                states = IDLE;
                break;
        }
        return msg_received ? packet : null;
    }
}
