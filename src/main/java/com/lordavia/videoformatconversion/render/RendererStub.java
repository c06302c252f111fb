package com.lordavia.videoformatconversion.render;

public class RendererStub{
}
