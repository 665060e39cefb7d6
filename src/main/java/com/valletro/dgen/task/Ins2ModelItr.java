/*
 * Reads a stream of serialized records into one reusable model. The layout is a 4-byte big-endian
 * record count, then the model's meta block, then that many records. A LAST_UPDATE message
 * received earlier sets the timestamp copied into the meta. The spec handling of the base
 * passTaskMessage is not run here.
 */
package com.valletro.dgen.task;

import com.valletro.model.IInfoDataModel;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Collections;
import java.util.Iterator;

public abstract class Ins2ModelItr<M extends IInfoDataModel> extends Ins2Itr<M> {

    /**
     * -1 until a message with a non-empty LAST_UPDATE arrives. The value persists across later
     * streams.
     */
    private long m_lTs = -1;

    @Override
    protected Object passTaskMessage(TaskMessage in) {
        CharSequence csLU = in.getString(TaskMessage.LAST_UPDATE);
        if (!StringUtilities.isEmpty(csLU)) {
            m_lTs = StringUtilities.parseLong(csLU.toString());
        }
        return in;
    }

    @Override
    public Iterator<M> workAsIterator(InputStream input) {
        M oModel = createModel();
        try {
            ReadableByteChannel oRbChan = Channels.newChannel(input);
            ByteBuffer bb = ByteBuffer.allocate(4);
            // The count is read through a channel over the same stream, so the meta and records
            // that follow are read from the position right after it. For example, bytes 00 00 00
            // 03 give 3 records.
            while (bb.hasRemaining() && oRbChan.read(bb) >= 0) {
                // keep reading until all four count bytes have arrived or the stream ends
            }
            ((Buffer) bb).flip();
            // assumption first int is always number of messages - Not clean -
            int iNumRecord = bb.getInt();
            // assumption second item is message type - Not typed clean -
            IInfoDataModel.Meta oMeta = oModel.getMeta();
            oMeta.setLastUpdated(m_lTs);
            oMeta.deserialize(oRbChan);

            // The iterator reads from the raw input and shares the single model whose meta was
            // just filled.
            return new ModelIterator(input, oModel, iNumRecord);
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure while reading the header or meta yields an empty iterator, not an exception.
        return Collections.<M> emptyList().iterator();
    }

    public abstract M createModel();

    /**
     * Iterate the model within the stream
     */
    class ModelIterator implements Iterator<M> {
        /**
         * Number of records read so far, checked against m_iLen.
         */
        private int       m_iActive;
        private M         m_oModel = null;
        private final int m_iLen;
        private final InputStream m_ins;

        ModelIterator(InputStream ins, M oModel, int iLen) {
            this.m_ins = ins;
            this.m_oModel = oModel;
            oModel.getMeta();
            this.m_iLen = iLen;
        }

        @Override
        public boolean hasNext() {
            // Reading happens here, not in next. Each call that returns true consumes one record,
            // so calling hasNext twice skips a record.
            boolean hasRecord = false;
            if (m_iActive < m_iLen) {
                try {
                    // The same model instance is overwritten per record, so a caller keeping
                    // earlier results sees only the latest values.
                    m_oModel.deserialize(m_ins);
                    m_iActive++;
                    hasRecord = true;
                } catch (IOException e) {
                    // After a read error the model becomes null and the iteration ends. A later
                    // next returns null.
                    m_oModel = null;
                }
            }
            return hasRecord;
        }

        @Override
        public M next() {
            return m_oModel;
        }

        @Override
        public void remove() {
            ExceptionUtilities.throwUnsupportedOp("Unsupported Operation");
        }

    }
}
