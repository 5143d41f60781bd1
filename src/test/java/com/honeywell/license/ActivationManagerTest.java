package com.honeywell.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.Symbology;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;

/** no licence server is here, so every activation and deactivation is refused. */
public class ActivationManagerTest extends CordovaAppTest {

    private static final byte[] CLIENT = { 1, 2, 3 };

    @Before
    public void startDecoder() {
        Device.addCameras();
        HSMDecoder.getInstance(activity).enableSymbology(Symbology.QR);
    }

    @Test
    public void activationIsRefusedEveryTime() throws Exception {
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "serial-1"));
        assertFalse(ActivationManager.isActivated());
        assertTrue(ActivationManager.getLastErrorString(activity).contains("refused"));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "serial-1", new byte[16]));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "serial-1", "http://localhost:8080/", CLIENT));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.deactivate(activity, "serial-1"));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.deactivate(activity, "serial-1", "http://localhost:8080/", CLIENT));

        BlockingQueue<ActivationResult> answers = new ArrayBlockingQueue<>(5);
        ActivationManager.activateAsync(activity, "serial-1", answers::add);
        ActivationManager.activateAsync(activity, "serial-1", new byte[16], answers::add);
        ActivationManager.activateAsync(activity, "serial-1", "http://localhost:8080/", CLIENT, answers::add);
        ActivationManager.deactivateAsync(activity, "serial-1", answers::add);
        ActivationManager.deactivateAsync(activity, "serial-1", "http://localhost:8080/", CLIENT, answers::add);
        for (int i = 0; i < 5; i++) {
            assertEquals(ActivationResult.FAILED_UNKNOWN, answers.poll(10, TimeUnit.SECONDS));
        }

        // a refused activation leaves the decoder working with its symbologies
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(activity, "serial-1"));
        assertTrue(HSMDecoder.getInstance(activity).isSymbologyEnabled(Symbology.QR));
    }

}
