package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.telnono.lib.mpl.payment.security.RsaEncryptor;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaEncryptorTest {

    @Test
    public void theCardDataIsEncryptedInPlaceUnderItsOwnKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        JSONObject cardData = new JSONObject()
                .put("PublicKey", "<RSAKeyValue><Modulus>" + Base64.encodeToString(key.getModulus().toByteArray(), Base64.NO_WRAP)
                        + "</Modulus><Exponent>" + Base64.encodeToString(key.getPublicExponent().toByteArray(), Base64.NO_WRAP)
                        + "</Exponent></RSAKeyValue>")
                .put("SourceCards", new org.json.JSONArray().put(new JSONObject().put("Number", "603799******1234")))
                .put("DestCards", new org.json.JSONArray().put(new JSONObject().put("Number", "610433******4321")));

        RsaEncryptor.encrypt(cardData);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String source = cardData.getJSONArray("SourceCards").getJSONObject(0).getString("Number");
        String dest = cardData.getJSONArray("DestCards").getJSONObject(0).getString("Number");
        assertEquals("603799******1234", new String(cipher.doFinal(Base64.decode(source, Base64.DEFAULT)), "UTF-8"));
        assertEquals("610433******4321", new String(cipher.doFinal(Base64.decode(dest, Base64.DEFAULT)), "UTF-8"));
    }
}
