/*
 * Builds Camel routes by running a BeanShell script at a fixed path, with this builder and four
 * endpoint URIs bound as script variables.
 */
package com.meltano.mq;

import bsh.Interpreter;

import org.apache.camel.builder.RouteBuilder;

/**
 * A router whose routes are configured by the BeanShell script D:\route.bsh
 */
class JmsToFileRoute1 extends RouteBuilder {

	@Override
    public void configure() {
       try{

    	   Interpreter interpreter = new Interpreter();
    	   interpreter.set("route", this);
    	   interpreter.set("start", "test-jms:TOOL.DEFAULT");
    	   interpreter.set("one", "test-jms:a");
    	   interpreter.set("two", "test-jms:b");
    	   interpreter.set("three", "test-jms:c");
    	   
    	   interpreter.source("D:\\route.bsh");

 
       }catch(Exception e){
    	   // Script errors are printed and dropped, so configure returns normally with whatever
    	   // routes the script had already added.
    	   e.printStackTrace();
       }

    }
}
