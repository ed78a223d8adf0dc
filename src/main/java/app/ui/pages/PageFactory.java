package app.ui.pages;

/* Base of the wizard page factories (a panel's createPageSettings()). */
public class PageFactory {
}
