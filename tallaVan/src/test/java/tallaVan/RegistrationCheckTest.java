package tallaVan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.RegistrationDialog;

/**
 * Tools > Register: the key the dialog stores is checked by RegistrationDialog.checkRegistration;
 * an empty or malformed key is refused and the expiry check stays in force.
 */
class RegistrationCheckTest
{
    @Test
    void emptyAndMalformedKeysAreRefused() throws Exception
    {
        tallaVanApplication app = TestSession.application();
        // The configured key is shared application config and is put back afterwards.
        Object stored = ConfigParameters.m_RegistrationKey.getValue();
        try
        {
            // empty, not base64 at all, and well-formed base64 that is no key
            for (String key : new String[] { "", "not a registration key!", "QUJDREVGR0hJSktMTU5PUFFSU1RVVldY" })
            {
                ConfigParameters.m_RegistrationKey.setValue(key);
                assertFalse(TestSession.onEventThread(() -> app.m_Registration.checkRegistration()), key);
                // A refused key leaves the expiry check on, whatever the key.
                assertTrue(RegistrationDialog.hasExpired(), key);
            }
        }
        finally
        {
            ConfigParameters.m_RegistrationKey.setValue(stored);
            // Checked again so the registration state follows the restored key.
            TestSession.onEventThread(() -> app.m_Registration.checkRegistration());
        }
    }
}
