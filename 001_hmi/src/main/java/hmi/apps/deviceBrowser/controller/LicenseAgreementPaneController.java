/*
 * Shows a license text in a web view and keeps the agree button disabled until the page is
 * scrolled to its bottom. The page is picked by the default locale's language, English or German,
 * with any other language falling back to English, and its resource name comes from the
 * brand-labeling defaults. The scroll position is read by running JavaScript in the page after
 * scroll, drag and paging or arrow key events. The owner supplies the agree and disagree actions.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * FXML Controller class
 */
public class LicenseAgreementPaneController implements Initializable
{

    @FXML
    private WebView licenseWebView;
    @FXML
    private Button agreeButton;
    @FXML
    private Button disagreeButton;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // For example a French locale gives "fr", which fails the pattern and becomes "en"; "de"
        // keeps German. The upper-cased code ends the key, giving DEVICE_BROWSER_EULA_FILE_NAME_EN
        // or _DE.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (!lang.matches("(en)|(de)"))
        {
            lang = "en";
        }
        String resourceLicenseName = AbstractCompanyDefaults.getString("DEVICE_BROWSER_EULA_FILE_NAME_"+lang.toUpperCase());
        // Resolved as a class resource, so a name without a leading slash is looked up relative to
        // this class's package.
        URL eulaURL = getClass().getResource(resourceLicenseName);
        WebEngine webEngine = licenseWebView.getEngine();
        webEngine.load(eulaURL.toExternalForm());
        
        // the agree button is only enabled once the license is scrolled to the end
        licenseWebView.setOnScroll((ScrollEvent scrollEvent) -> {
                // The comparison is exact: the button is enabled only when scrollTop equals the
                // maximum, and is disabled again if the user scrolls back up.
                agreeButton.disableProperty().setValue(this.getVScrollValue() != this.getVScrollMax());
        });
        licenseWebView.setOnMouseDragged((MouseEvent dragEvent) -> {
                agreeButton.disableProperty().setValue(this.getVScrollValue() != this.getVScrollMax());
        });
        licenseWebView.setOnKeyPressed((KeyEvent keyEvent) -> {
                KeyCode keyCode =  keyEvent.getCode();
                // Other keys, such as Home, End or Space, leave the button state as it was.
                if(    keyCode.equals(KeyCode.PAGE_UP)
                    || keyCode.equals(KeyCode.PAGE_DOWN)
                    || keyCode.equals(KeyCode.UP)
                    || keyCode.equals(KeyCode.DOWN))
                {
                    agreeButton.disableProperty().setValue(this.getVScrollValue() != this.getVScrollMax());                    
                }
        });
    }
    
    /**
     * Replaces any handler already set on the button rather than adding a second one.
     */
    void addAgreeAction(EventHandler<ActionEvent> eventHandler)
    {
        agreeButton.setOnAction(eventHandler);
    }
    
    void addDisAgreeAction(EventHandler<ActionEvent> eventHandler)
    {
        disagreeButton.setOnAction(eventHandler);
    }
    
    private int getVScrollValue()
    {
        // Vertical scroll offset of the page body, read by running JavaScript in the loaded page.
        return (Integer) licenseWebView.getEngine().executeScript("document.body.scrollTop");
    }
    
    public int getVScrollMax()
    {
        // Largest reachable offset: total body height minus the visible window height, for example
        // 3000 - 600 = 2400.
        return (Integer) licenseWebView.getEngine().executeScript("document.body.scrollHeight -  window.innerHeight");
    }

}
