package com.ixneren.reader.util.encrypt;

import com.google.gson.Gson;
import com.cysanor.common.AppPaths;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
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
        DataInputStream dos = null;
        try {
            DataInputStream fis = new DataInputStream(new FileInputStream(new File(storageDir, fileName)));
            byte[] content = ChunkedStreamCodec.readChunked(fis);
            fis.close();
            dos = new DataInputStream(new ByteArrayInputStream(content));
            long cerTime = dos.readLong();
            int lenth = dos.readInt();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[256];
            int readedCount = 0, need = lenth - readedCount >= bytes.length ? bytes.length : lenth - readedCount;
            while (readedCount < lenth) {
                int readed = dos.read(bytes, 0, need);
                if (readed < 0)
                    break;
                bos.write(bytes, 0, readed);
                readedCount += readed;
                need = lenth - readedCount >= bytes.length ? bytes.length : lenth - readedCount;
            }

            dos.close();

            content = bos.toByteArray();
            bos.close();

            byte[] decrypedBytes = RsaCipher.decryptWithPrivateKey(content, EncryptPackData.getPriveKey((byte) 0));
            String str = new String(decrypedBytes, "utf-8");
            EncryptPackData epd = new Gson().fromJson(str, EncryptPackData.class);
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
            DataOutput output = new DataOutputStream(bos);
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
            ((DataOutputStream) output).flush();
            content = bos.toByteArray();
            ((DataOutputStream) output).close();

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

        private CertificationInconformityException(DeviceInfo _new, DeviceInfo _old) {
            super("CertificationInconformityException broken..");
            mStoreInfo = _old;
            mNewInfo = _new;
        }

        public DeviceInfo getStoreDeviceInfo() {
            return mStoreInfo;
        }

        public DeviceInfo getNewDeviceInfo() {
            return mNewInfo;
        }

    }
}
