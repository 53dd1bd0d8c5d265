package com.ixneren.reader.util.encrypt;

import com.google.gson.Gson;
import com.cysanor.common.AppPaths;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ClientEncryptUtil {
    private static String storageDir = AppPaths.EXTERNAL_APP_DIR;

    private static String fileName = "._cer";

    public static DeviceInfo loadDeviceInfo() {
        DataInputStream in = null;
        try {
            DataInputStream fileIn = new DataInputStream(new FileInputStream(new File(storageDir, fileName)));
            byte[] content = ChunkedStreamCodec.readChunked(fileIn);
            fileIn.close();
            in = new DataInputStream(new ByteArrayInputStream(content));
            long cerTime = in.readLong();
            int length = in.readInt();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[256];
            int readedCount = 0, need = length - readedCount >= bytes.length ? bytes.length : length - readedCount;
            while (readedCount < length) {
                int readed = in.read(bytes, 0, need);
                if (readed < 0)
                    break;
                bos.write(bytes, 0, readed);
                readedCount += readed;
                need = length - readedCount >= bytes.length ? bytes.length : length - readedCount;
            }

            in.close();

            content = bos.toByteArray();
            bos.close();

            byte[] decryptedBytes = RsaCipher.decryptWithPrivateKey(content, EncryptPackData.getPrivateKey((byte) 0));
            String json = new String(decryptedBytes, "utf-8");
            EncryptPackData epd = new Gson().fromJson(json, EncryptPackData.class);
            // the stored timestamp must match the one inside the encrypted payload
            if (epd != null && epd.getTimeStamp() == cerTime) {
                if (!epd.getDeviceInfos().isEmpty()) {
                    return epd.getDeviceInfos().get(0);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveDeviceInfo(DeviceInfo deviceInfo) throws CertificationInconformityException {
        System.out.println("saveDeviceInfo info equals store info quit quitely..");
        if (deviceInfo == null)
            return;
        DeviceInfo old = loadDeviceInfo();
        if (old != null) {
            if (old.equals(deviceInfo))
                System.out.println("device info equals store info quit quitely..");
            else
                throw new CertificationInconformityException(deviceInfo, old);
            return;
        }

        try {
            EncryptPackData encryptPackData = new EncryptPackData();
            encryptPackData.addData(deviceInfo);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bos);
            output.writeLong(encryptPackData.getTimeStamp());
            byte[] content = RsaCipher.encryptWithPublicKey(new Gson().toJson(encryptPackData).getBytes("utf-8"), EncryptPackData.getEncryptKey((byte) 0));
            output.writeInt(content.length);
            byte[] bytes = new byte[512];
            int writedCount = 0, need = content.length - writedCount >= bytes.length ? bytes.length : content.length - writedCount;
            while (writedCount < content.length) {
                bos.write(content, writedCount, need);
                writedCount += need;
                need = content.length - writedCount >= bytes.length ? bytes.length : content.length - writedCount;
            }
            output.flush();
            content = bos.toByteArray();
            output.close();

            File file = new File(storageDir, fileName);
            file.mkdirs();
            if (file.exists()) {
                file.delete();
            }
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file, false));
            ChunkedStreamCodec.writeChunked(content, dos);
            dos.flush();
            dos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class CertificationInconformityException extends RuntimeException {
        protected DeviceInfo mStoreInfo;
        protected DeviceInfo mNewInfo;

        private CertificationInconformityException(DeviceInfo newInfo, DeviceInfo storedInfo) {
            super("CertificationInconformityException broken..");
            mStoreInfo = storedInfo;
            mNewInfo = newInfo;
        }

        public DeviceInfo getStoreDeviceInfo() {
            return mStoreInfo;
        }

        public DeviceInfo getNewDeviceInfo() {
            return mNewInfo;
        }

    }
}
