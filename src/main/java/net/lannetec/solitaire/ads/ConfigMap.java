package net.lannetec.solitaire.ads;

import java.util.HashMap;

//Used to store different kind of parameters
public class ConfigMap extends HashMap<String, Integer> {

}
