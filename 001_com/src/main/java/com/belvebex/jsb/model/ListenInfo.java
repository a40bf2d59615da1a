package com.belvebex.jsb.model;

import java.io.Serializable;

public class ListenInfo implements Serializable
{
}
