/*
 * Answers an upload-rate query. The dispatcher hands over a message whose string payload is a day
 * count, and the upload speed for that period is read from TransferLog. A reply carrying the speed
 * as text is then written back to the client stream kept in the context. The reply reuses the
 * request's command code, and any failure while writing it is rethrown as ServerSideException.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.log.TransferLog;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;

import java.io.IOException;
import java.io.OutputStream;

public class UploadTransferRateProcessor implements DispatcherListener{

    @Override
    public String[] getCommandName() {
        String[] result = new String[1];
        result[0] = MainMessage.TRANSFER_RATE_UPLOAD;
        return result;
    }

    @Override
    public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
        // The output stream comes from note slot 3 of the context. The day count is parsed with
        // Integer.parseInt outside the try below, so a non-numeric payload leaves as
        // NumberFormatException and no reply is sent.
        Logger.info("UploadTransferRateProcessor is called.");

        // 수신 받은 메시지를 가져옴
        MainMessage mainMessage = msg.getMainMessage();

        // OutputStream 을 가져옴
        OutputStream os = (OutputStream) msg.getNote(3);

        // mainMessage에서 조회 기간(일)을 가져옴
        int day = Integer.parseInt(((StringPacket)mainMessage.getData()).getData());
        // 해당 기간의 업로드 속도를 조회
        double speed = TransferLog.getUploadSpeed(day);

        // 결과 메시지 생성
        MainMessage returnMessage = getSuccessMessage();
        
        StringPacket sp = new StringPacket();
        // The speed travels as its Double.toString text, so a speed of 1.5 is sent as "1.5".
        sp.setData(Double.toString(speed));
        returnMessage.setData(sp);

        // 결과 메시지를 전송
        try {
            returnMessage.write(new OutputStream[]{os});
        } catch (IOException ex) {
            throw new ServerSideException(ex.getMessage(), ex);
		} catch (FileNotAvailableException ex) {
            throw new ServerSideException(ex.getMessage(), ex);
		} catch (Exception ex){
            // All three catches wrap the same way, so the caller only ever sees
            // ServerSideException with the original cause attached.
            throw new ServerSideException(ex.getMessage(), ex);
        }
    }

    private MainMessage getSuccessMessage() {
        MainMessage message = new MainMessage(MainMessage.TRANSFER_RATE_UPLOAD, "","","",null);
        return message;
    }
    private MainMessage getFailMessage(){
        MainMessage message = new MainMessage(MainMessage.SERVER_EXCEPTION, "", "", "", null);
        return message;
    }
    
    private void sendMessage(MainMessage message, OutputStream output){
        try {
            message.write(new OutputStream[]{output});
        } catch (FileNotAvailableException e) {
            Logger.error(Logger.DefaultlogName, "fail to send message", e);
        } catch (IOException e) {
            Logger.error(Logger.DefaultlogName, "fail to send message", e);
        }
    }
    

}
