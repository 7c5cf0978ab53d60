/*
 * Holds one frame while it is assembled byte by byte: type, declared length, and payload bytes
 * collected until payloadIsFilled sees at least payloadLength of them.
 */
package com.zentenor.light.tcp;

import java.util.ArrayList;
import java.util.List;

//一帧数据: $XZ, type, 2字节长度, payload
public class Packet {
    public byte type;
    public int len;
    public Payload payload = new Payload();
    private int payloadLength;

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public boolean payloadIsFilled() {
        return payload.getData().size() >= payloadLength;
    }

    public static class Payload {
        private List<Byte> data = new ArrayList<>();

        public void add(byte b) {
            data.add(b);
        }

        public List<Byte> getData() {
            return data;
        }
    }
}
