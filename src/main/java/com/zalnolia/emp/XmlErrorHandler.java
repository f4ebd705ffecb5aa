/*
 * SAX error handler that turns recoverable and fatal parse errors into a readable alert through
 * the parser task, quoting the content being parsed. Warnings are ignored.
 */
package com.zalnolia.emp;

import android.app.Activity;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class XmlErrorHandler implements ErrorHandler{

    final XmlParserTask parser;
    final String content;

    XmlErrorHandler(XmlParserTask parser, String content){
        this.parser = parser;
        this.content = content;
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {

    }

    @Override
    public void fatalError(SAXParseException e)
            throws SAXException {
        // No activity is passed. showParseError raises its alert through the render alone.
        parser.showParseError((Activity) null, e, content);
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        parser.showParseError((Activity) null, e, content);
    }
}
